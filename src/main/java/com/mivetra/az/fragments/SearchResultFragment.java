/*
 * Shows the documents found for one Search query in a paged list and opens a document when its row
 * is tapped. onAttach reads the query from the fragment arguments and hands it to
 * Request.getDocuments, with this fragment as the MyCallback. onStartRequest shows a blocking
 * progress dialog, and onResponce or onError closes it. onResponce either builds the list adapter
 * from the results or shows the no-result text, and onCreateView reattaches an adapter that
 * already exists; both views that onResponce touches are looked up in onCreateView.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.adapters.FreeAccessListViewAdapter;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Search;
import com.mivetra.az.utilities.Constants;
import com.mivetra.az.utilities.Request;

import java.text.ParseException;
import java.util.List;

public class SearchResultFragment extends Fragment implements MyCallback, AdapterView.OnItemClickListener {

	private Activity activity;
	/**
	 * Null until onResponce gets a non-empty result; onCreateView checks it to decide whether to
	 * reattach the list.
	 */
	private FreeAccessListViewAdapter adapter;
	private List<Document> documents;
	private Search search;

	private FragmentTransaction fragmentTransaction;
	private AmazingListView listViewFreeAccess;
	private ProgressDialog progressDialog;
	private TextView textViewNoResult;

	public SearchResultFragment() {

	}

	/**
	 * This one supplies the query that onAttach sends, also in the arguments, where a fragment that
	 * the system makes with the no-argument constructor finds it.
	 */
	@SuppressLint("ValidFragment")
	public SearchResultFragment(Search search) {
		this.search = search;
		Bundle arguments = new Bundle();
		arguments.putSerializable("search", search);
		setArguments(arguments);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// The copy from the arguments replaces whatever the constructor stored, before the request
		// is made.
		search = (Search) getArguments().getSerializable("search");
		// The same type is given to the adapter built in onResponce.
		documents = new Request(activity).getDocuments(this, 0, Constants.SEARCHED_DOC, search);
		super.onAttach(activity);
	}

	private void changeTitle() {
		((MainActivity) activity).changeTitle(getString(R.string.search_result));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		changeTitle();
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.free_access_fragment_view, null);
		listViewFreeAccess = (AmazingListView) view.findViewById(R.id.listViewFreeAccess);
		listViewFreeAccess.setOnItemClickListener(this);

		// When a response built the adapter before this view was inflated, the new list gets that
		// same adapter back with its items.
		if (adapter != null) {
			listViewFreeAccess.setLoadingView(activity.getLayoutInflater().inflate(R.layout.loading_view, null));
			listViewFreeAccess.setAdapter(adapter);
			adapter.notifyMayHaveMorePages();
		}
		textViewNoResult = (TextView) view.findViewById(R.id.textViewNoResult);
		return view;
	}

	@Override
	public void onResponce(Object object) {
		if (progressDialog != null) {
			progressDialog.dismiss(); // stop progressDialog.
		}

		// A null result only closes the dialog; an empty list ends paging and shows the no-result
		// text instead of the list.
		if (object != null) {
			documents = (List<Document>) object;
			if (documents != null && documents.size() <= 0) {
				if (adapter != null) {
					adapter.notifyNoMorePages();
				}
				textViewNoResult.setVisibility(View.VISIBLE);
			} else {
				listViewFreeAccess.setLoadingView(activity.getLayoutInflater().inflate(R.layout.loading_view, null));

				// A fresh adapter is made on each non-empty result, with the same search and
				// document type that onAttach used. A ParseException from addItems is only
				// printed, and the list is still given the adapter.
				adapter = new FreeAccessListViewAdapter(activity, Constants.SEARCHED_DOC);
				adapter.setSearch(search);

				try {
					adapter.addItems(documents);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				listViewFreeAccess.setAdapter(adapter);
				adapter.notifyMayHaveMorePages();
			}
		}
	}

	@Override
	public void onError(Object object) {
		// Expects onStartRequest to have created progressDialog first.
		progressDialog.dismiss();
		// Show alert dialog for no internet connection
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.no_internet_title))
				.setMessage(activity.getString(R.string.no_internet_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Pressing OK takes this fragment off its parent container's stack, but
						// only when the host is a MainActivity.
						if (activity instanceof MainActivity) {
							((BaseContainerFragment) getParentFragment()).popFragment();
						}
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	@Override
	public void onStartRequest() {
		// Show loading progress dialog
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading));
		// Back press and outside touch cannot close it, so it stays until onResponce or onError
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Expects the adapter to have stored each row's Document as the tag of the row view;
		// position and id are not used.
		Document document = (Document) view.getTag();
		((BaseContainerFragment) getParentFragment()).replaceFragment(new LanguageReleaseFragment(document), true);		
	}

}
