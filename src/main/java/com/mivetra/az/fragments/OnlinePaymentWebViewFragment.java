/*
 * Opens an online payment page for one OnlineTransaction inside a WebView. onAttach reads the
 * transaction from the arguments and requests its payment parameters. onResponce turns the
 * returned PostData into a form body and posts it to the returned link, so the page loads only
 * after that response. A failed request shows a no-connection alert that pops this fragment from
 * the parent BaseContainerFragment on OK when the activity is MainActivity. A page load error
 * shows a failure message and pops at once.
 */
package com.mivetra.az.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.models.DocumentContent;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.OnlineTransaction;
import com.mivetra.az.models.OnlineTransactionParams;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.Request;

import org.apache.http.util.EncodingUtils;

public class OnlinePaymentWebViewFragment extends Fragment implements MyCallback {

	private Activity activity;
	private ProgressDialog progressDialog;
	private OnlineTransaction onlineTransaction;
	private WebView webViewOnlinePayment;
	private DocumentContent documentContent;
	private Release release;
	private boolean isConfirmed;

	/**
	 * Only this constructor sets onlineTransaction, and it stores it under "onlineTransaction"
	 * because onAttach reads it back from the arguments.
	 */
	@SuppressLint("ValidFragment")
	public OnlinePaymentWebViewFragment(OnlineTransaction onlineTransaction){
		this.onlineTransaction = onlineTransaction;
		Bundle arguments = new Bundle();
		arguments.putSerializable("onlineTransaction", onlineTransaction);
		setArguments(arguments);
	}
	
	public OnlinePaymentWebViewFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity) activity).hideAllMenu();

		View v = inflater.inflate(R.layout.online_payment_webview_fragment_view, container, false);

		webViewOnlinePayment = (WebView) v.findViewById(R.id.webViewOnlinePayment);
        webViewOnlinePayment.getSettings().setJavaScriptEnabled(true);
        
        // The client reports load failures of the payment page. The pop does not wait for the
        // message to be dismissed, and the message dialog is built on the activity, not on this
        // fragment.
        webViewOnlinePayment.setWebViewClient(new WebViewClient()
        {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showMessage(activity.getString(R.string.online_payment_faild));
				
				if (activity instanceof MainActivity) {
					
						((BaseContainerFragment)getParentFragment()).popFragment();
					
				}
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		        
        });

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// onlineTransaction is set only by the one-argument constructor, which keeps it in the
		// arguments too, and its id is read here.
		onlineTransaction = (OnlineTransaction) getArguments().getSerializable("onlineTransaction");
		new Request(activity).getOnlineTransactionsParams(this, activity, onlineTransaction.getId());
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.removeItem(R.id.menu_settings);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResponce(Object object) {
		// The dialog is dismissed before the type check, so it closes even when the response is
		// null or of another type, which is then ignored.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (object != null && object instanceof OnlineTransactionParams) {
			
			OnlineTransactionParams onlineTransactionParams = (OnlineTransactionParams) object;
			OnlineTransactionParams.PostData postData = onlineTransactionParams.getPostData();
			// Fills the form template resource with the PostData fields in this fixed order, then
			// encodes it. Each literal plus becomes %2B before spaces become plus, so "a+b c"
			// turns into "a%2Bb+c"; swapping the two replacements would turn the new pluses into
			// %2B as well.
			String postDataTxt = activity.getString(R.string.url_online_payment_webview, 
					postData.getAmount(),
					postData.getCurrency(),
					postData.getOrder(),
					postData.getDesc(),
					postData.getMerch_name(),
					postData.getMerch_url(),
					postData.getTerminal(),
					postData.getEmail(),
					postData.getTrttype(),
					postData.getCountry(),
					postData.getMerch_gmt(),
					postData.getBackref(),
					postData.getTimestamp(),
					postData.getNonce(),
					postData.getP_sign()).replace("+", "%2B").replace(" ", "+");

			// The signed payment data is kept out of the log
			Log.d("post_data", onlineTransactionParams.getLink());
			
			// Posts the encoded body to the link from the response, so the WebView shows whatever
			// that request returns.
			webViewOnlinePayment.postUrl(onlineTransactionParams.getLink(), EncodingUtils.getBytes(postDataTxt, "BASE64"));
			
			
		}
	}
	
	/**
	 * Shows a plain alert whose OK button only closes it, with no navigation.
	 */
	private void showMessage(String text){
		new AlertDialog.Builder(activity)
		.setMessage(text)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onError(Object object) {
		progressDialog.dismiss();
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.no_internet_title))
				.setMessage(activity.getString(R.string.no_internet_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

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

}
