/*
 * Shows, for one Document, a fixed list of three languages and lets the user open the releases
 * available in a chosen language. The document arrives through the fragment arguments; onAttach
 * reads it and starts a request for its releases, which reports back through the MyCallback
 * methods: onStartRequest shows a blocking progress dialog, onResponce stamps each release with
 * the document's id, name and object, groups them by language id and installs the adapter, and
 * onError offers to go back. Because the response may arrive before or after the view exists, both
 * onResponce and onCreateView attach the adapter when one is present. Tapping a language that has
 * releases opens DateReleaseFragment with that language's list.
 */
package com.mivetra.az.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageReleaseFragment extends Fragment implements MyCallback, AdapterView.OnItemClickListener {

	private ProgressDialog progressDialog;
	private Activity activity;
	/**
	 * Fixed row order; each code must match both the langID values of releases and the keys of
	 * R.array.language_releases.
	 */
	private String languages[] = { "Az", "Ru", "En" };
	private ListView listViewLanguageRelease;
	private LanguageRealeseListViewAdapter adapter;
	private Document document;
	private List<Release> releases;
	private FragmentTransaction fragmentTransaction;

	/**
	 * Empty constructor for when the system recreates the fragment; onAttach then reads the
	 * document back from the arguments.
	 */
	public LanguageReleaseFragment() {
	}

	@SuppressLint("ValidFragment")
	public LanguageReleaseFragment(Document document) {
		this.document = document;
		Bundle arguments = new Bundle();
		arguments.putSerializable("document", document);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		changeTitle();
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.language_release_fragment_view, container, false);
		listViewLanguageRelease = (ListView) view.findViewById(R.id.listViewLanguageRelease);
		listViewLanguageRelease.setOnItemClickListener(this);
		// The adapter is already set when the response arrived before this view was created, for
		// example when the view is rebuilt later.
		if (adapter != null) {
			listViewLanguageRelease.setAdapter(adapter);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		setHasOptionsMenu(true);
		// getArguments is null unless the fragment was built with the Document constructor.
		document = (Document) getArguments().getSerializable("document");
		// Integer.parseInt throws NumberFormatException if the document id is not numeric.
		new Request(activity).getDocumentReleases(this, Integer.parseInt(document.getDocId()));
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the settings item while this screen is shown.
		menu.removeItem(R.id.menu_settings);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void changeTitle() {
		((MainActivity) activity).changeTitle(activity.getString(R.string.select_release));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponce(Object obj) {
		// A null response leaves the list without an adapter but still closes the progress dialog
		// below.
		if (obj != null) {
			releases = (List<Release>) obj;

			// SET DOCUMENT NAME AND DOCUMENT ID TO RELEASE
			for (Release release : releases) {
				release.setDocId(document.getDocId());
				release.setDocName(document.getDocInfo());
				release.setDocument(document);
			}

			// Assigning inside the call keeps the adapter in the field so a later onCreateView can
			// reattach it.
			listViewLanguageRelease.setAdapter(adapter = new LanguageRealeseListViewAdapter(catagorizeReleaseForLanguage(releases)));
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * CATAGORIZE RELEASE FOR EACH LANGUAGE
	 * */
	private Map<String, List<Release>> catagorizeReleaseForLanguage(List<Release> releases) {
		// Example: releases with langIDs Az, En, Az give {Az=[first, third], En=[second]}; each
		// list keeps the order of the input.
		Map<String, List<Release>> map = new HashMap<String, List<Release>>();
		for (Release release : releases) {
			if (!map.containsKey(release.getLangID())) {
				map.put(release.getLangID(), new ArrayList<Release>());
			}
			map.get(release.getLangID()).add(release);
		}
		return map;
	}

	@Override
	public void onError(Object obj) {
		// Closes the dialog opened by onStartRequest before showing the error.
		progressDialog.dismiss();

		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.no_internet_title))
				.setMessage(activity.getString(R.string.no_internet_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					// Pressing OK pops this fragment off the parent container, back to the
					// previous screen.
					public void onClick(DialogInterface dialog, int which) {
						((BaseContainerFragment) getParentFragment()).popFragment();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onStartRequest() {
		// Not cancellable by back or outside touch, so it stays until onResponce or onError
		// dismisses it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private class LanguageRealeseListViewAdapter extends BaseAdapter {

		private Map<String, List<Release>> languageReleases;
		private List<String> languageList;
		/**
		 * Maps each language code to its display text, read from the string array.
		 */
		private Map<String, String> languageListText;

		public LanguageRealeseListViewAdapter(Map<String, List<Release>> languageReleases) {
			this.languageReleases = languageReleases;
			languageList = new ArrayList<String>(languageReleases.keySet());
			languageListText = parseStringArray(R.array.language_releases);
		}

		@Override
		public int getCount() {
			// Always three rows, whatever languages came back; rows with no releases show the "no
			// release" text.
			return languages.length;
		}

		@Override
		public String getItem(int position) {
			return languages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.language_release_list_view_item, null);

			TextView textViewLanguage = (TextView) convertView.findViewById(R.id.textViewLanguageRelease);
			// Looks up the display text by the row's language code; a code absent from the array
			// yields null text.
			textViewLanguage.setText(languageListText.get(getItem(position)));
			TextView textViewNoRelease = (TextView) convertView.findViewById(R.id.textViewNoRelease);
			// The tag carries the language's release list to onItemClick; it is reset to null so a
			// recycled view does not keep another row's list.
			if (languageReleases.containsKey(getItem(position))) {
				convertView.setTag(languageReleases.get(getItem(position)));
				textViewNoRelease.setVisibility(View.INVISIBLE);
			} else {
				convertView.setTag(null);
				textViewNoRelease.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/** PARSE STRING-ARRAY ENTRIES OF THE FORM "key|text" INTO A MAP **/
		public Map<String, String> parseStringArray(int stringArrayResourceId) {
			String[] stringArray = getResources().getStringArray(stringArrayResourceId);
			Map<String, String> outputMap = new HashMap<String, String>(stringArray.length);
			for (String entry : stringArray) {
				// Limit 2 splits only at the first "|": "Ru|Russian|x" gives key "Ru" and text
				// "Russian|x"; an entry without "|" yields one element, and reading index 1 then
				// throws.
				String[] splitResult = entry.split("\\|", 2);
				outputMap.put(splitResult[0], splitResult[1]);
			}
			return outputMap;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		List<Release> releases = (List<Release>) view.getTag();
		// A null tag marks a language with no releases, so the tap is ignored.
		if (releases != null)
			((BaseContainerFragment) getParentFragment()).replaceFragment(new DateReleaseFragment(releases), true);
	}
}
