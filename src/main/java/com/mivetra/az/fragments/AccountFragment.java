/*
 * Shows the signed-in user's account screen. The payments, online payments and purchases buttons
 * push other fragments through the parent BaseContainerFragment, and logout clears the stored user
 * and opens the login screen. The balance button sends a request through Request with this
 * fragment as its MyCallback. onStartRequest creates a progress dialog, and onResponce and onError
 * dismiss it, so those two callbacks rely on onStartRequest having run first. The activity saved
 * in onAttach is cast to MainActivity for title and menu changes.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.models.Balance;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.User;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.Request;

public class AccountFragment extends Fragment implements View.OnClickListener, MyCallback {

	/**
	 * Set in onAttach before changeTitle runs there; every dialog, string lookup and MainActivity
	 * call in this class uses it.
	 */
	private Activity activity;

	/**
	 * Created only in onStartRequest; onResponce and onError dismiss it with no null check.
	 */
	private ProgressDialog progressDialog;
	
	private Menu menu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set again here because a fragment coming back from the back stack gets a new view
		// without a new onAttach.
		changeTitle();
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.account_fragment_view, container, false);
		view.findViewById(R.id.account_fragment_balance_button).setOnClickListener(this);
		view.findViewById(R.id.account_fragment_logout_button).setOnClickListener(this);
		view.findViewById(R.id.account_fragment_payments_button).setOnClickListener(this);
		view.findViewById(R.id.account_fragment_online_payments_button).setOnClickListener(this);
		view.findViewById(R.id.account_fragment_purchases_button).setOnClickListener(this);
		
		// The logout label is filled with the stored user's name; with no stored user the layout's
		// own text stays.
		User user = AppData.getUserInfo(getActivity());
		if(user != null) {
			((TextView) view.findViewById(R.id.textViewLogoutItem)).setText(activity.getString(R.string.logout, user.getName()));
		}
		
		loadAd(view);
		
		return view;
	}

	/**
	 * Loads a default AdRequest, with no targeting, into the layout's AdView; the layout must
	 * contain R.id.adView or the cast view is null.
	 */
	private void loadAd(View view) {
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	private void changeTitle() {
		((MainActivity) activity)
				.changeTitle(activity.getString(R.string.account_tab_title));
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before changeTitle, which dereferences this field.
		this.activity = activity;
		changeTitle();
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.account_fragment_balance_button: {
			User user = AppData.getUserInfo(activity);
			// Precondition: a user is stored. Its email and password go to getBalance, which
			// reports back through this fragment's onStartRequest, onResponce and onError.
			new Request(activity).getBalance(this, user.getEmail(), user.getPassword());
			break;
		}
		case R.id.account_fragment_payments_button: {
				((BaseContainerFragment) getParentFragment()).replaceFragment(new PaymentsFragment(), true);
			break;
		}
		case R.id.account_fragment_online_payments_button: {
			((BaseContainerFragment) getParentFragment()).replaceFragment(new OnlinePaymentsFragment(), true);
			break;
		}
		case R.id.account_fragment_purchases_button: {
			((BaseContainerFragment) getParentFragment()).replaceFragment(new PurchasesFragment(), true);
			break;
		}
		case R.id.account_fragment_logout_button: {
			// The stored user is cleared first, then the login screen replaces this one with false
			// as the second argument, unlike the other buttons, which pass true.
			AppData.userLogout(activity);
			((BaseContainerFragment) getParentFragment()).replaceFragment(new LoginFragment(), false);
			break;
		}
		}
	}

	@Override
	public void onResponce(Object obj) {
		// The progress dialog is dismissed before any message dialog is shown.
		progressDialog.dismiss();
		Balance balance = (Balance) obj;
		if(balance != null) {
			// Builds three lines of "label: value", for balance, last active date and last free
			// date, each label coming from the Balance itself.
			showMessage(balance.getBalanceName() + ": " + balance.getAmount() + "\n" + balance.getLastActiveDateName() + ": " + balance.getLastActiveDate() + "\n" + balance.getLastFreeDateName() + ": " + balance.getLastFreeDate());
		} else {
			// A null Balance gets the same message as a lost connection.
			showMessage(activity.getString(R.string.no_internet_message));
		}
	}

	private void showMessage(String text) {
		new AlertDialog.Builder(activity)
	    .setMessage(text)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	        }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .show();
	}
	
	@Override
	public void onError(Object obj) {
		// Whatever obj holds, the same fixed title and message are shown.
		progressDialog.dismiss();
		new AlertDialog.Builder(activity)
	    .setTitle(activity.getString(R.string.no_internet_title))
	    .setMessage(activity.getString(R.string.no_internet_message))
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	        }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .show();
	}

	@Override
	public void onStartRequest() {
		// A new dialog is made for each request; it is not cancelable by the user, so only
		// onResponce or onError closes it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.login_process));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	
	
}
