/*
 * Lists the language names from R.array.languages. A tap stores the code at the same index under
 * Constants.PREF_LANGUAGE_KEY and calls AppData.changeDefaultLocale. It then applies the default
 * locale to the activity's resources and pops this screen off the tab's back stack. The steps run
 * in that order because the configuration copy reads Locale.getDefault() after changeDefaultLocale
 * has run.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.Constants;

import java.util.Locale;

/**
 * Lists the app's languages; the chosen one is stored, applied and the screen returns.
 */
public class FragmentLanguage extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Indexed by the tapped row's position, so these codes must stay in the same order as the
	 * R.array.languages entries; a fourth entry there would run past this array.
	 */
	private static final String[] LANGUAGE_CODES = { "az", "ru", "en" };

	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) activity).changeTitle(getString(R.string.language));
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.language_fragment_view, container, false);
		ListView listViewLanguage = (ListView) view.findViewById(R.id.listViewLanguage);
		listViewLanguage.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.languages)));
		listViewLanguage.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// commit writes the preference at once instead of in the background as apply would, so it
		// is on disk before the locale is changed below.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(Constants.PREF_LANGUAGE_KEY, LANGUAGE_CODES[position]).commit();
		AppData.changeDefaultLocale(activity);
		// The configuration is copied, given the default locale, and pushed into the activity's
		// resources, so later getString calls return text in the chosen language.
		Configuration configuration = new Configuration(activity.getResources().getConfiguration());
		configuration.locale = Locale.getDefault();
		activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
		((BaseContainerFragment) getParentFragment()).popFragment();
	}
}
