/*
 * Builds the home screen: a set of menu tiles that each open another fragment inside the parent
 * container, plus, when the tablet panels are present in the inflated layout, embedded account,
 * search and saved-documents sections run by their manager objects. onAttach must run before
 * onCreateView, because the stored activity is cast to MainActivity there to set the title and the
 * settings menu item. The managers are created once and reused when the view is recreated, each
 * being handed the freshly inflated view. A long-press context menu deletes a saved Release both
 * from stored app data and from the saved-documents adapter.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivetra.az.AccountManager;
import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.SavedDocsManager;
import com.mivetra.az.SearchManager;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.Constants;

public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach; the casts to MainActivity in onCreateView and changeTitle assume the host
	 * is a MainActivity.
	 */
	private Activity activity;
	/**
	 * Exists only in the tablet layout; findViewById returns null otherwise, which is how
	 * onCreateView tells the two layouts apart.
	 */
	private LinearLayout layoutHome;
	private LinearLayout layoutAccount;
	/**
	 * The three managers outlive the view: they are created only while null and are given each new
	 * view in onCreateView.
	 */
	private AccountManager accountManager;
	private SearchManager searchManager;
	private SavedDocsManager savedDocsManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs the activity stored by onAttach, so it relies on onAttach having run first.
		changeTitle();

		View view = inflater.inflate(R.layout.home_fragment_view, container, false);

		// MENU ITEMS
		view.findViewById(R.id.home_menu_item_news).setOnClickListener(this);
		view.findViewById(R.id.home_menu_item_last_update).setOnClickListener(this);
		view.findViewById(R.id.home_menu_item_free_access).setOnClickListener(this);
		view.findViewById(R.id.home_menu_item_about_us).setOnClickListener(this);
		view.findViewById(R.id.home_menu_item_contact_us).setOnClickListener(this);

		((MainActivity) activity).hideAllMenu();
		((MainActivity) activity).showMenu(Constants.MENU_ITEM_SETTINGS, true, this);

		// Tablet layout: account panel is sized to match the home panel
		layoutHome = (LinearLayout) view.findViewById(R.id.linearLayoutHomeTablet);
		layoutAccount = (LinearLayout) view.findViewById(R.id.linearLayoutAccountTablet);
		// Null on phone layouts, so the panel sizing and all three managers are set up only for
		// tablets.
		if (layoutHome != null) {
			// Before the first layout pass getWidth and getHeight are usually 0, so this first
			// call can give a zero-size panel; the post 100 ms later copies the home panel's
			// measured size once it has been laid out.
			layoutAccount.setLayoutParams(new LinearLayout.LayoutParams(layoutHome.getWidth(), layoutHome.getHeight()));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutAccount.setLayoutParams(new LinearLayout.LayoutParams(layoutHome.getWidth(), layoutHome.getHeight()));
				}
			}, 100);

			// Lazy creation keeps one manager per fragment instance across repeated onCreateView
			// calls.
			if (accountManager == null) {
				accountManager = new AccountManager(activity, this);
			}

			if (searchManager == null) {
				searchManager = new SearchManager(activity, this);
			}

			if (savedDocsManager == null) {
				savedDocsManager = new SavedDocsManager(activity, this);
			}

			// Each manager binds its own widgets from this view, so this must come after
			// inflation.
			accountManager.onCreateView(view);
			searchManager.onCreateView(view);
			savedDocsManager.onCreateView(view);

		}

		// Runs for both layouts, so each layout must contain R.id.adView.
		loadAd(view);

		return view;
	}

	private void loadAd(View view) {
		// A missing adView would make this null and the loadAd call fail.
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		((BaseContainerFragment) getParentFragment()).replaceFragment(new FragmentLanguage(), true);
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(activity.getString(R.string.select_action));
		// The single "delete" entry reuses the pressed view's id; onContextItemSelected treats any
		// selection as delete.
		menu.add(0, v.getId(), 0, activity.getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast assumes the context menu was opened from an AdapterView row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The manager exists only on tablets, its adapter may not be set yet, and only rows tagged
		// with a Release can be deleted.
		if (savedDocsManager != null && savedDocsManager.getAdapter() != null && info.targetView.getTag() instanceof Release) {
			// Removes from the stored data first, then from the adapter's list, then lets the
			// manager update its own state.
			AppData.removeRelease(activity, (Release) info.targetView.getTag());
			savedDocsManager.getAdapter().removeRelease((Release) info.targetView.getTag());
			savedDocsManager.removeRelease();
		}

		// Returns true even when nothing was removed, so the event is consumed either way.
		return true;
	}

	private void changeTitle() {
		((MainActivity) activity).changeTitle(getString(R.string.home_tab_title));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// LANGUAGE
			case R.id.imageViewSettings:
				((BaseContainerFragment) getParentFragment()).replaceFragment(new FragmentLanguage(), true);
				break;

			// NEWS
			case R.id.home_menu_item_news:
				((BaseContainerFragment) getParentFragment()).replaceFragment(new NewsFragment(), true);
				break;

			// LAST UPDATES
			case R.id.home_menu_item_last_update:
				((BaseContainerFragment) getParentFragment()).replaceFragment(new LastDocsFragment(), true);
				break;

			// FREE ACCESS
			case R.id.home_menu_item_free_access:
				((BaseContainerFragment) getParentFragment()).replaceFragment(new FreeDocsFragment(), true);
				break;

			// ABOUT US
			case R.id.home_menu_item_about_us:
				((BaseContainerFragment) getParentFragment()).replaceFragment(new AboutUsFragment(), true);
				break;

			// CONTACT US
			case R.id.home_menu_item_contact_us:
				// Builds an email intent; the message/rfc822 type limits the chooser to apps that
				// handle email.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.email_address) });
				i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
				i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_body));
				// With no app able to handle the intent, startActivity throws and a short toast is
				// shown instead.
				try {
					startActivity(Intent.createChooser(i, activity.getString(R.string.send_email)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
