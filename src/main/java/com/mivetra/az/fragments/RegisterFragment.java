/*
 * Collects a name, an email and two password entries, sends them as a registration request and
 * reports the outcome in alert dialogs. onClick validates the fields and starts the request with
 * the fragment as its MyCallback. onStartRequest creates the progress dialog that onResponce and
 * onError dismiss, so those two depend on it having run first. A reply with a non-empty info text
 * counts as success and swaps this fragment for LoginFragment in the parent container. An error
 * text, an empty reply or a failure shows a message and keeps the form.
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
import com.mivetra.az.utilities.Request;

public class RegisterFragment extends Fragment implements View.OnClickListener,MyCallback {

    private Activity activity;

    private EditText editTextEmail;
    private EditText editTextName;
    private EditText editTextPassword;
    private EditText editTextPasswordRepeat;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and menu calls use the activity stored in onAttach, which runs before
        // onCreateView, and need the host to be MainActivity.
        changeTitle();
        ((MainActivity)activity).hideAllMenu();
        View view = inflater.inflate(R.layout.registration_fragment_view, container, false);
        editTextEmail = (EditText) view.findViewById(R.id.editTextEmailAddress);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        editTextName = (EditText) view.findViewById(R.id.editTextName);
        editTextPasswordRepeat = (EditText) view.findViewById(R.id.editTextPasswordRepeat);
        view.findViewById(R.id.buttonRegister).setOnClickListener(this);
        return view;
    }

    private void changeTitle() {
        ((MainActivity)activity).changeTitle(activity.getString(R.string.registration));
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;

        ((MainActivity)activity).changeTitle(getString(R.string.registration));
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the settings item from the menu before the superclass handles it.
        menu.removeItem(R.id.menu_settings);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
    	
    	// The soft keyboard is hidden on every click, before the view id is checked.
    	InputMethodManager imm = (InputMethodManager)activity.getSystemService(
       	      Context.INPUT_METHOD_SERVICE);
       	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	
        switch (view.getId()) {
            case R.id.buttonRegister:
                // All four errors are cleared first, so only the errors of this attempt stay
                // visible.
                editTextEmail.setError(null);
                editTextPassword.setError(null);
                editTextName.setError(null);
                editTextPasswordRepeat.setError(null);

                // The request is sent only when all four fields are non-empty. Otherwise exactly
                // one field is flagged, checked in the order name, email, password, repeat. For
                // example, with the name filled but email and password empty, only the email field
                // gets an error. The repeat field reuses the password message.
                if (editTextEmail.getText().length() > 0 && editTextPassword.getText().length() > 0 &&    editTextName.getText().length() > 0 &&  editTextPasswordRepeat.getText().length() > 0) {
                    // Arguments are passed in the order name, email, password, repeat.
                    new Request(activity).getRegistrationInfo(this, editTextName.getText().toString(), editTextEmail.getText().toString(), editTextPassword.getText().toString(), editTextPasswordRepeat.getText().toString());
                } else if (editTextName.getText().length() == 0) {
                    editTextName.setError(activity.getString(R.string.error_msg_name));
                } else if (editTextEmail.getText().length() == 0) {
                    editTextEmail.setError(activity.getString(R.string.error_msg_email_address));
                } else if (editTextPassword.getText().length() == 0) {
                    editTextPassword.setError(activity.getString(R.string.error_msg_password));
                } else {
                	editTextPasswordRepeat.setError(activity.getString(R.string.error_msg_password));
                }

                break;
            default: break;
        }
    }

    @Override
    public void onResponce(Object responce) {
        progressDialog.dismiss();
        User user = (User) responce;
        // Info text takes precedence over error text, and a null reply or one with neither text
        // shows the generic failure message.
        if (user != null) {
	        if (user.getInfoText() != null && user.getInfoText().length() > 0) {
	            ((BaseContainerFragment)getParentFragment()).replaceFragment(new LoginFragment(), false);
	            showMessage(user.getInfoText());
	        } else if (user.getErrorText() != null && user.getErrorText().length() > 0) {
	            showMessage(user.getErrorText());
	        } else {
	            showMessage(activity.getString(R.string.registration_faild));
	        }
        } else {
            showMessage(activity.getString(R.string.registration_faild));
        }
    }

    /**
     * Every outcome is shown through this single alert, whose OK button only dismisses it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            	dialog.dismiss();
            }
         })
        .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
    }

    @Override
    public void onError(Object error) {
        progressDialog.dismiss();
        showMessage(activity.getString(R.string.registration_faild));
    }
    @Override
    public void onStartRequest() {
        // A new dialog is created for each request, so onResponce and onError dismiss the latest
        // one; its text is the login-progress string.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.login_process));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
