/*
 * Lists the latest documents in a paged list and opens the release-language screen for a tapped
 * document. onAttach starts a request with Constants.LAST_DOC, and the MyCallback methods then
 * show a blocking progress dialog, build a FreeAccessListViewAdapter from the returned documents,
 * or report a connection error. The adapter is kept in a field so that a recreated view reattaches
 * it, with its loading view, when it already exists.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.foound.widget.AmazingListView;
import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.adapters.FreeAccessListViewAdapter;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.utilities.Constants;
import com.mivetra.az.utilities.Request;

import java.text.ParseException;
import java.util.List;

public class LastDocsFragment extends Fragment implements MyCallback, AdapterView.OnItemClickListener {

	private Activity activity;
	private FragmentTransaction fragmentTransaction;
	private List<Document> documents;
	private AmazingListView listViewFreeAccess;
	private ProgressDialog progressDialog;
	private FreeAccessListViewAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// The request starts as soon as the fragment attaches; documents is replaced by the list
		// delivered to onResponce.
		documents = new Request(activity).getDocuments(this, 0, Constants.LAST_DOC, null);
		super.onAttach(activity);
	}

	private void changeTitle() {
		((MainActivity) activity).changeTitle(getString(R.string.last_updates));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		changeTitle();
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.free_access_fragment_view, null);
		listViewFreeAccess = (AmazingListView) view.findViewById(R.id.listViewFreeAccess);
		listViewFreeAccess.setOnItemClickListener(this);
		// Reuses the adapter from an earlier response instead of leaving the new list empty.
		if (adapter != null) {
			listViewFreeAccess.setLoadingView(activity.getLayoutInflater().inflate(R.layout.loading_view, null));
			listViewFreeAccess.setAdapter(adapter);
			// Tells the paged list that further pages may follow.
			adapter.notifyMayHaveMorePages();
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponce(Object obj) {
		if (obj != null) {
			documents = (List<Document>) obj;
			// The loading view is set before the adapter is attached.
			listViewFreeAccess.setLoadingView(activity.getLayoutInflater().inflate(R.layout.loading_view, null));
			adapter = new FreeAccessListViewAdapter(activity, Constants.LAST_DOC);
			// A ParseException from addItems is only printed; the adapter is still attached and
			// the list shown.
			try {
				adapter.addItems(documents);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			listViewFreeAccess.setAdapter(adapter);
			adapter.notifyMayHaveMorePages();
		}

		// Closes the dialog whether or not a list came back.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onError(Object obj) {
		// Closes the dialog opened by onStartRequest before showing the error.
		progressDialog.dismiss();

		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.no_internet_title))
				.setMessage(activity.getString(R.string.no_internet_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Pops back to the previous screen only when hosted by MainActivity;
						// otherwise OK just closes the dialog.
						if (activity instanceof MainActivity) {
							((BaseContainerFragment) getParentFragment()).popFragment();
						}
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onStartRequest() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag must hold the Document the adapter stored for it; it is passed on to pick
		// a release language.
		Document document = (Document) view.getTag();
		((BaseContainerFragment) getParentFragment()).replaceFragment(new LanguageReleaseFragment(document), true);
	}
}
