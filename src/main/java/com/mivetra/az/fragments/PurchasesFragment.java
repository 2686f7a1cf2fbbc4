/*
 * Shows the user's purchases in a list with pinned headers and opens a tapped one for reading. The
 * purchases request starts in onAttach with the fragment as its MyCallback, so the reply comes
 * back through onStartRequest, onResponce or onError, which share one progress dialog. onResponce
 * builds the adapter and fills the list and no-result views that onCreateView looked up, so it
 * relies on the view existing by then. When the view is created again later, onCreateView
 * reattaches the saved adapter without a new request. A click turns the row's Purchase into a
 * Release and hands it to the parent container.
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
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.adapters.PurchasesListViewAdapter;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Purchase;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.Request;

import java.text.ParseException;
import java.util.List;

public class PurchasesFragment extends Fragment implements MyCallback, AdapterView.OnItemClickListener {

	private Activity activity;
	private AmazingListView listViewPurchases;
	private List<Purchase> purchases;
	private FragmentTransaction fragmentTransaction;
	private TextView textViewNoResult;
	private PurchasesListViewAdapter adapter;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// The list assigned here is overwritten in onResponce when a non-null response arrives.
		purchases = new Request(activity).getPurchases(this, 0);
		super.onAttach(activity);
	}
	
	private void changeTitle() {
		((MainActivity)activity).changeTitle(activity.getString(R.string.purchases));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		changeTitle();
		((MainActivity)activity).hideAllMenu();
		View view = inflater.inflate(R.layout.purchases_fragment_view, null);
		listViewPurchases = (AmazingListView) view.findViewById(R.id.listViewPurchases);
		listViewPurchases.setOnItemClickListener(this);
		textViewNoResult = (TextView) view.findViewById(R.id.textViewNoResult);		
		// The adapter is only built in onResponce, so it is null for the first view; a later view
		// gets the header and the existing adapter back without another request.
		if (adapter != null) {
			listViewPurchases.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.item_composer_header, listViewPurchases, false));
			listViewPurchases.setAdapter(adapter);
		}
		return view;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onResponce(Object responce) {
		// A null response leaves the list, the adapter and the no-result text untouched but still
		// closes the progress dialog below.
		if (responce != null) {
			purchases = (List<Purchase>) responce;
			
			listViewPurchases.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.item_composer_header, listViewPurchases, false));
	        listViewPurchases.setLoadingView(activity.getLayoutInflater().inflate(R.layout.loading_view, null));
	        
	        adapter = new PurchasesListViewAdapter(activity);
			// The adapter is attached even if addItems throws ParseException, since the exception
			// is only printed.
			try {
				adapter.addItems(purchases);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			listViewPurchases.setAdapter(adapter);

			// An empty result shows the no-result text, and only a non-empty first page tells the
			// adapter that more pages may follow.
			if (purchases.size() > 0) {
				adapter.notifyMayHaveMorePages();
				textViewNoResult.setVisibility(View.GONE);
			} else {
				textViewNoResult.setVisibility(View.VISIBLE);
			}
		}
		
		if (progressDialog != null) progressDialog.dismiss();
	}
	@Override
	public void onError(Object error) {
		progressDialog.dismiss();
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.no_internet_title))
        .setMessage(activity.getString(R.string.no_internet_message))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // The parent BaseContainerFragment is popped only when the host is MainActivity;
            // otherwise OK just closes the alert.
            public void onClick(DialogInterface dialog, int which) { 
            	if (activity instanceof MainActivity) {
					
					((BaseContainerFragment)getParentFragment()).
					popFragment();
				}
            }
         })
        .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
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
		// The Purchase is read from the row view's tag, so each row must carry its Purchase there;
		// position and id are not used.
		Purchase purchase = (Purchase) view.getTag();
		
		Document document = new Document();
		document.setDocN(purchase.getDocN());
		document.setDocInfo(purchase.getDocInfo());
		document.setDocId(purchase.getDocId());
		document.setDocDate(purchase.getReleaseDate());
		
		// The Release takes its id from the purchase's content id and embeds a Document copied
		// from the same purchase, whose date is also the release date.
		Release release = new Release();
		release.setDocId(purchase.getDocId());
		release.setId(purchase.getContentID());
		release.setDocument(document);
		release.setReleaseDate(purchase.getReleaseDate());
		
		((BaseContainerFragment)getParentFragment()).replaceFragment(new DocumentReadFragment(release, false), true);
		
	}	
}
