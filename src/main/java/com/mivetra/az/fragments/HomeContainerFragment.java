/*
 * Home tab container; its first screen is the home screen.
 */
package com.mivetra.az.fragments;

import android.support.v4.app.Fragment;

public class HomeContainerFragment extends BaseContainerFragment {

	@Override
	protected Fragment createFirstFragment() {
		return new HomeFragment();
	}
}
