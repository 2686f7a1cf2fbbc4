/*
 * Shows the list of transactions returned by the request started in onAttach; tapping a row does
 * nothing here. The MyCallback methods show a blocking progress dialog and replace the adapter
 * with one built from each non-null response. On failure they show a no-connection alert whose OK
 * button pops this fragment from the parent BaseContainerFragment. onCreateView reuses an existing
 * adapter when the view is rebuilt.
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
import android.widget.ListView;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.adapters.PaymentsListViewAdapter;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Transaction;
import com.mivetra.az.utilities.Request;

import java.util.List;

public class PaymentsFragment extends Fragment implements MyCallback {

	private List<Transaction> transactions;
	private Activity activity;
	private PaymentsListViewAdapter adapter;
	private FragmentTransaction fragmentTransaction;
	private ProgressDialog progressDialog;
    private ListView listViewPayments;

	@Override
    public void onAttach(Activity activity) {
    	this.activity = activity;
    	// Keeps the return value of getTransactions, which onResponce replaces with the list it
    	// receives.
    	transactions = new Request(activity).getTransactions(this, activity);
		super.onAttach(activity);
	}
	
	private void changeTitle(){
		((MainActivity)activity).changeTitle(activity.getString(R.string.payments));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		changeTitle();
		
		((MainActivity)activity).hideAllMenu();

		View view = inflater.inflate(R.layout.payments_fragment_view, null);
		listViewPayments = (ListView) view.findViewById(R.id.listViewPayments);
		
		// Null until the first response; once set, a rebuilt view gets the same adapter without
		// another request.
		if (adapter!=null) {
			listViewPayments.setAdapter(adapter);
		}

		return view;
	}

	@Override
	public void onResponce(Object object) {

		if (object!=null) {
			
			// Each response builds a fresh adapter over the new list rather than updating the old
			// one.
			transactions = (List<Transaction>) object;

			adapter = new PaymentsListViewAdapter(activity, R.layout.payments_list_view_item, transactions);
			listViewPayments.setAdapter(adapter);
			
		}
		
		// Dismissed after the list is filled, and also when the response is null.
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
		
	}

	@Override
	public void onError(Object object) {
		progressDialog.dismiss();
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.no_internet_title))
		.setMessage(activity.getString(R.string.no_internet_message))
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				
				if (activity instanceof MainActivity) {
					((BaseContainerFragment)getParentFragment()).popFragment();
				}
				
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onStartRequest() {
		 progressDialog = new ProgressDialog(activity);
		 progressDialog.setMessage(activity.getString(R.string.loading));
		 progressDialog.setCancelable(false);
		 progressDialog.setCanceledOnTouchOutside(false);
		 progressDialog.show();
	}
	
}
