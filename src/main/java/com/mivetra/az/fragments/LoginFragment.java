/*
 * Lets a user sign in with email and password and then hands over to AccountFragment in the same
 * parent container. If stored user info is already active when the fragment attaches, it replaces
 * itself straight away and sets isLogined so that onCreateView skips the login title. Otherwise
 * the login button checks both fields and starts a Request whose callbacks show a progress dialog,
 * then either store the user along with the typed password and move to the account screen, or show
 * the server's error text or a generic failure message.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.User;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.Request;

public class LoginFragment extends Fragment implements View.OnClickListener, MyCallback {

	private Activity activity;
	private ProgressDialog progressDialog;
	private EditText editTextEmail;
	private EditText editTextPassword;
	/**
	 * Set in onAttach when a stored active user causes the immediate switch to the account screen.
	 */
	private boolean isLogined = false ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Skips the login title when the fragment has already been replaced by the account screen.
		if(!isLogined) changeTitle();
		((MainActivity) activity).hideAllMenu();
		View view = inflater.inflate(R.layout.login_fragment_view, container, false);
		editTextEmail = (EditText) view.findViewById(R.id.editTextEmailAddress);
		editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
		view.findViewById(R.id.buttonLogin).setOnClickListener(this);
		view.findViewById(R.id.buttonRegister).setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// Already logged in: go straight to the account screen
		if(AppData.getUserInfo(activity)!= null && AppData.getUserInfo(activity).isActive()){
			((BaseContainerFragment) getParentFragment()).replaceFragment(new AccountFragment(), false);
			isLogined = true;
		} else {
			((MainActivity) activity).changeTitle(getString(R.string.login));
		}
		super.onAttach(activity);
	}

	private void changeTitle() {
		((MainActivity) activity).changeTitle(activity.getString(R.string.login));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the settings item while the login screen is shown.
		menu.removeItem(R.id.menu_settings);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View view) {
		// Hides the keyboard on any click, before the action runs.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId()) {
		case R.id.buttonLogin:
			editTextEmail.setError(null);
			editTextPassword.setError(null);
			// Both fields must be non-empty to send the request; otherwise only the first empty
			// field gets an error, so with both empty just the email field is flagged.
			if (editTextEmail.getText().length() > 0 && editTextPassword.getText().length() > 0) {
				// The texts are sent exactly as typed, without trimming.
				new Request(activity).getLoginInfo(this, editTextEmail.getText().toString(), editTextPassword.getText().toString());
			} else if (editTextEmail.getText().length() == 0) {
				editTextEmail.setError(activity.getString(R.string.error_msg_email_address));
			} else {
				editTextPassword.setError(activity.getString(R.string.error_msg_password));
			}
			break;

		case R.id.buttonRegister:
			((BaseContainerFragment) getParentFragment()).replaceFragment(new RegisterFragment(), true);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResponce(Object obj) {
		// Closes the dialog opened by onStartRequest before handling the result.
		progressDialog.dismiss();

		User user = (User) obj;
		if (user != null) {
			if (user.isActive()) {
				// The typed password is added to the user before AppData stores it.
				user.setPassword(editTextPassword.getText().toString());
				AppData.setUserInfo(activity, user);
				((BaseContainerFragment) getParentFragment()).replaceFragment(new AccountFragment(), false);
			} else {
				// An inactive user shows the server's error text when it is non-empty, else the
				// generic login failure text.
				if(user.getErrorText() != null && user.getErrorText().length() > 0){
					showMessage(user.getErrorText());
				} else {
					showMessage(activity.getString(R.string.login_faild));
				}
			}
		} else {
			// A null response is treated as a failed login.
			showMessage(activity.getString(R.string.login_faild));
		}
	}

	private void showMessage(String text) {
		new AlertDialog.Builder(activity).setMessage(text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onError(Object obj) {
		// On a network error the user stays on the form; OK only closes the alert.
		progressDialog.dismiss();

		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.no_internet_title))
				.setMessage(activity.getString(R.string.no_internet_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onStartRequest() {
		progressDialog = new ProgressDialog(activity);
		// Uses the login-specific message, and the dialog cannot be cancelled until a callback
		// dismisses it.
		progressDialog.setMessage(activity.getString(R.string.login_process));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
}
