/*
 * Lists the releases of a document by date and price, and on a tap opens the release, asks to
 * confirm a purchase, or asks the user to log in. The release list passed to the constructor is
 * copied into the fragment arguments and read back in onAttach, so an instance recreated through
 * the empty constructor has the same list. Releases open in DocumentReadFragment through the
 * parent BaseContainerFragment, with the second constructor argument true only after the user
 * confirms a purchase.
 */
package com.mivetra.az.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.AppData;

import java.util.ArrayList;
import java.util.List;

public class DateReleaseFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Found in onCreateView and given a new adapter over releases each time the view is made.
	 */
	private ListView listViewLanguageRelease;
	
	/**
	 * Replaced in onAttach by the copy from the arguments, so the adapter shows that copy, not the
	 * list given to the constructor.
	 */
	private List<Release> releases;
	
	private Activity activity;
	
	private FragmentTransaction fragmentTransaction;
	
	/**
	 * Releases are only supplied through the other constructor; a fragment that the system makes
	 * with this one gets them from the arguments in onAttach.
	 */
	public DateReleaseFragment() {
		
	}
	
	/**
	 * The list is held in a field and in the fragment arguments.
	 */
	@SuppressLint("ValidFragment")
	public DateReleaseFragment(List<Release> releases) {
		this.releases = releases;
		Bundle arguments = new Bundle();
		// Copied into an ArrayList because putSerializable needs a Serializable value and the List
		// interface is not one.
		arguments.putSerializable("releases", new ArrayList<Release>(releases));
		setArguments(arguments);
	}
	
	private void changeTitle() {
		((MainActivity) activity).changeTitle(activity.getString(R.string.select_release));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		changeTitle();
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.language_release_fragment_view, container, false);
		listViewLanguageRelease = (ListView) view.findViewById(R.id.listViewLanguageRelease);
		listViewLanguageRelease.setAdapter(new DateRealeseListViewAdapter(releases));
		listViewLanguageRelease.setOnItemClickListener(this);
		return view;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Needs arguments to be set; an instance built with the empty constructor and never given
		// arguments would fail here on a null Bundle.
		releases = (List<Release>) getArguments().getSerializable("releases");
		// Without this call onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		super.onAttach(activity);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The settings item is removed while this screen's menu is built.
		menu.removeItem(R.id.menu_settings);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Yes opens the release with isConfirmed true; Cancel only closes the dialog.
	 */
	private void askForPurchase(final Release release) {
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	            	((BaseContainerFragment) getParentFragment()).replaceFragment(new DocumentReadFragment(release, true), true);
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	            	dialog.dismiss();
	                break;
	            }
	        }
	    };

	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setMessage(activity.getString(R.string.confirm_message)).setPositiveButton(activity.getString(android.R.string.yes), dialogClickListener)
	        .setNegativeButton(activity.getString(android.R.string.cancel), dialogClickListener).show();
	}
	
	
	/**
	 * Yes switches MainActivity to tab index 2; Cancel only closes the dialog.
	 */
	private void askForLogin() {
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which){
	            case DialogInterface.BUTTON_POSITIVE:
	            	((MainActivity) activity).changeToTab(2);
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	            	dialog.dismiss();
	                break;
	            }
	        }
	    };

	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle(activity.getString(R.string.not_acceptable)).setMessage(activity.getString(R.string.login_for_purchase_document)).setPositiveButton(activity.getString(android.R.string.yes), dialogClickListener)
	        .setNegativeButton(activity.getString(android.R.string.cancel), dialogClickListener).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The release comes from the row's tag, which getView sets on every call, not from
		// position.
		Release release = ((Release) view.getTag());
		
		// Free or already purchased releases open at once with isConfirmed false.
		if(release.isFree() || release.isPurchased()) {
			((BaseContainerFragment) getParentFragment()).replaceFragment(new DocumentReadFragment(release, false), true);
		} else {
			// A stored user gets the purchase confirmation; with no stored user the login prompt
			// is shown.
			if(AppData.getUserInfo(activity) != null) {
				askForPurchase(release);
			} else {
				askForLogin();
			}
		}
	}

	/**
	 * Adapter over the release list that renders each row's date and price label.
	 */
	private class DateRealeseListViewAdapter extends BaseAdapter {
		
		private List<Release> releases;
		
		public DateRealeseListViewAdapter(List<Release> releases) {
			this.releases = releases;
		}
		
		@Override
		public int getCount() {
			return releases.size();
		}

		@Override
		public Release getItem(int position) {
			return releases.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; text and tag are set again below on every call, so a
			// reused row never keeps the old release.
			if(convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.date_release_list_view_item, null);
			}
			TextView textViewReleaseDate = (TextView) convertView.findViewById(R.id.textViewDateReleaseDate);
			TextView textViewReleasePrice = (TextView) convertView.findViewById(R.id.textViewReleasePrice);
			textViewReleaseDate.setText(getItem(position).getReleaseDate());
			// The plain price is set first and may be overwritten by the two checks below.
			textViewReleasePrice.setText(getItem(position).getPriceEx());
			convertView.setTag(getItem(position));
			if(getItem(position).isFree()) {
				textViewReleasePrice.setText(activity.getString(R.string.free));
			}
			
			// Checked last, so a release flagged both free and purchased shows the paid label.
			if(getItem(position).isPurchased()) {
				textViewReleasePrice.setText(activity.getString(R.string.paid));	
			}
			return convertView;
		}
	}
}
