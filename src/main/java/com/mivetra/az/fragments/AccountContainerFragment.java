/*
 * Account tab container; its first screen is the login screen.
 */
package com.mivetra.az.fragments;

import android.support.v4.app.Fragment;

public class AccountContainerFragment extends BaseContainerFragment {

	@Override
	protected Fragment createFirstFragment() {
		return new LoginFragment();
	}
}
