/*
 * Shows a static about screen: when its view is created, it sets the activity's title, hides all
 * menu items through MainActivity, and inflates the layout.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;

public class AboutUsFragment extends Fragment {

	/**
	 * The activity is cast to MainActivity in onCreateView, so this fragment needs MainActivity as
	 * its host.
	 */
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) activity).changeTitle(getString(R.string.about_us));
		((MainActivity) activity).hideAllMenu();
		return inflater.inflate(R.layout.about_us_fragment_view, container, false);
	}
}
