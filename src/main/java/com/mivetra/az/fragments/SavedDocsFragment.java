/*
 * Hands list building to a SavedDocsManager, created once per fragment and given each newly
 * inflated view. A long press opens a menu with a single Delete item. Choosing it removes the
 * tagged release from storage with AppData.removeRelease, then from the manager's adapter, and
 * then calls the manager's removeRelease.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.SavedDocsManager;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.AppData;

/**
 * The saved documents tab on the phone: the saved releases through SavedDocsManager, with delete
 * on a long press.
 */
public class SavedDocsFragment extends Fragment {

	private Activity activity;
	private SavedDocsManager savedDocsManager;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) activity).changeTitle(getString(R.string.saved_doc_tab_title));
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.saved_docs_fragment_view, container, false);
		// The manager outlives the view: when the tab rebuilds this screen's view, the same
		// manager is given the new view.
		if (savedDocsManager == null) {
			savedDocsManager = new SavedDocsManager(activity, this);
		}
		savedDocsManager.onCreateView(view);
		return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(activity.getString(R.string.select_action));
		// The item takes the pressed view's id, and it is the only item, so onContextItemSelected
		// does not check which item was chosen.
		menu.add(0, v.getId(), 0, activity.getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Only rows tagged with a Release, as SavedDocumentListViewAdapter tags them, are deleted;
		// any other target is skipped. Either way the method returns true, so the selection counts
		// as handled.
		if (info.targetView.getTag() instanceof Release) {
			AppData.removeRelease(activity, (Release) info.targetView.getTag());
			savedDocsManager.getAdapter().removeRelease((Release) info.targetView.getTag());
			savedDocsManager.removeRelease();
		}
		return true;
	}
}
