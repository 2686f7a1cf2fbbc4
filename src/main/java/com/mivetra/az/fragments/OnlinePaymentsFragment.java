/*
 * Lists online transactions and opens a tapped one in OnlinePaymentWebViewFragment within the
 * parent BaseContainerFragment. onAttach starts the request, and the MyCallback methods show and
 * dismiss a blocking progress dialog. onResponce fills the list. onCreateView reattaches a
 * previously built adapter when the view is rebuilt.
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
import android.widget.ListView;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.adapters.OnlinePaymentsListViewAdapter;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.OnlineTransaction;
import com.mivetra.az.utilities.Request;

import java.util.List;

public class OnlinePaymentsFragment extends Fragment implements MyCallback, AdapterView.OnItemClickListener {

	private List<OnlineTransaction> transactions;
	private Activity activity;
	private OnlinePaymentsListViewAdapter adapter;
	private FragmentTransaction fragmentTransaction;
	private ProgressDialog progressDialog;
    private ListView listViewPayments;

	@Override
    public void onAttach(Activity activity) {
    	this.activity = activity;
    	transactions = new Request(activity).getOnlineTransactions(this, activity);
		super.onAttach(activity);
	}
	
	private void changeTitle(){
		((MainActivity)activity).changeTitle(activity.getString(R.string.online_payment));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		changeTitle();

		((MainActivity)activity).hideAllMenu();

		View view = inflater.inflate(R.layout.payments_fragment_view, null);
		listViewPayments = (ListView) view.findViewById(R.id.listViewPayments);
		
		// Set only by onResponce, so it is null until the first response; after that an existing
		// adapter is reused instead of repeating the request.
		if (adapter!=null) {
			listViewPayments.setAdapter(adapter);
		}
		
		// The click listener is set whether or not an adapter exists yet, so rows added later by
		// onResponce are clickable too.
		listViewPayments.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onResponce(Object object) {

		// Dismissed first, so a null response still closes the dialog and leaves the list empty.
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}

		if (object!=null) {
			transactions = (List<OnlineTransaction>) object;
			adapter = new OnlinePaymentsListViewAdapter(activity, R.layout.online_payments_list_view_item, transactions);
			listViewPayments.setAdapter(adapter);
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
				
				// Leaves this screen only when the host is MainActivity; otherwise OK just closes
				// the alert.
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
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Relies on the adapter having tagged each row view with its OnlineTransaction, which the
		// new fragment then reads back from its arguments.
		OnlineTransaction onlineTransaction = (OnlineTransaction) view.getTag();
		
		((BaseContainerFragment)this.getParentFragment()).replaceFragment(new OnlinePaymentWebViewFragment(onlineTransaction), true);
		
	}
	
}
