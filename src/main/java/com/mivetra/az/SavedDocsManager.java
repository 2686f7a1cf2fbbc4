/*
 * Shows locally saved releases in a searchable list. onCreateView loads them from AppData into a
 * SavedDocumentListViewAdapter, shows or hides a no-result label, and filters the adapter as the
 * search text changes. It also registers the list for the fragment's context menu. Tapping a row
 * asks the parent BaseContainerFragment to swap in a DocumentReadFragment for that row's Release.
 * removeRelease can only show the no-result label, never hide it.
 */
package com.mivetra.az;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.mivetra.az.adapters.SavedDocumentListViewAdapter;
import com.mivetra.az.fragments.BaseContainerFragment;
import com.mivetra.az.fragments.DocumentReadFragment;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.AppData;

import java.text.ParseException;
import java.util.List;

public class SavedDocsManager implements AdapterView.OnItemClickListener {
	private EditText editTextSearch;
	private LinearLayout linearLayoutSearch;
	private AmazingListView listViewFreeAccess;
	private SavedDocumentListViewAdapter adapter;

	private FragmentTransaction fragmentTransaction;

	private List<Release> releases;

	private TextView textViewNoResult;

	/**
	 * Returns null until onCreateView has run.
	 */
	public SavedDocumentListViewAdapter getAdapter() {
		return adapter;
	}

	private Activity activity;
	private Fragment fragment;

	public SavedDocsManager(Activity _activity, Fragment _fragment) {
		activity = _activity;
		fragment = _fragment;
	}

	public View onCreateView(View view) {
		listViewFreeAccess = (AmazingListView) view
				.findViewById(R.id.listViewFreeAccess);
		listViewFreeAccess.setOnItemClickListener(SavedDocsManager.this);

		textViewNoResult = (TextView) view.findViewById(R.id.textViewNoResult);

		editTextSearch = (EditText) view.findViewById(R.id.editTextSearchSaved);
		linearLayoutSearch = (LinearLayout) view
				.findViewById(R.id.linearLayoutSearch);
		releases = AppData.getReleases(activity);
		adapter = new SavedDocumentListViewAdapter(activity);
		// A ParseException from addItems is printed and swallowed, so the list still shows
		// whatever the adapter holds.
		try {
			adapter.addItems(releases);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The label follows the size of the loaded list, not the adapter's count.
		if (releases.size() <= 0)
			textViewNoResult.setVisibility(View.VISIBLE);
		else
			textViewNoResult.setVisibility(View.GONE);

		if (adapter != null)
			listViewFreeAccess.setAdapter(adapter);

		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every keystroke; Android's Filter.filter does its work
				// asynchronously, so the list updates shortly after.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Long presses on list rows then open the context menu through the fragment's callbacks.
		fragment.registerForContextMenu(listViewFreeAccess);

		return view;
	}

	/**
	 * Call after an item is dropped from the adapter; the label appears once the count reaches
	 * zero.
	 */
	public void removeRelease() {
		if (adapter.getCount() <= 0)
			textViewNoResult.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Expects each row view's tag to hold its Release; position and id are not used.
		Release release = (Release) view.getTag();
		((BaseContainerFragment) fragment.getParentFragment())
				.replaceFragment(new DocumentReadFragment(release, false), true);
	}
}
