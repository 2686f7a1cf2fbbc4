/*
 * Drives a registration dialog. onCreateView binds the four text fields and routes the close image
 * and register button to onClick. onClick closes the dialog, or sends a registration request with
 * name, email, password and repeat once all four hold text. The request reports back through the
 * MyCallback methods. progressDialog is only assigned in onStartRequest, so onResponce and onError
 * expect it to have run first for the same request.
 */
package com.mivetra.az;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.User;
import com.mivetra.az.utilities.Request;

public class RegisterManager implements View.OnClickListener , MyCallback {
	
	private EditText editTextEmail;
	private EditText editTextPassword; 
	private EditText editTextName; 
	private EditText editTextPasswordRepeat; 
	private ImageView imageViewClose;
	
	private Activity activity;
	private Dialog dialog;
	
	private ProgressDialog progressDialog;
	
	public RegisterManager(Activity _activity, Dialog _dialog){
		activity = _activity;
		dialog = _dialog;
	}
	
	/**
	 * Must run before any click, because onClick reads the fields assigned here; the same view is
	 * handed back unchanged.
	 */
	public View onCreateView(View view){
		editTextEmail = (EditText)view.findViewById(R.id.editTextEmailAddress);
		editTextPassword = (EditText)view.findViewById(R.id.editTextPassword);
		editTextName = (EditText)view.findViewById(R.id.editTextName);
		editTextPasswordRepeat = (EditText)view.findViewById(R.id.editTextPasswordRepeat);
		
		imageViewClose =(ImageView)view.findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(this);
		
		view.findViewById(R.id.buttonRegister).setOnClickListener(this);
		
		return  view;
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden for both buttons, before the switch picks the action.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId()){
			case R.id.imageViewClose:
				dialog.dismiss();
			break;
			case R.id.buttonRegister:
				// Errors left from an earlier attempt are cleared first, so only the field found
				// empty this time gets flagged.
				editTextEmail.setError(null);
				editTextPassword.setError(null);
				editTextName.setError(null);
				editTextPasswordRepeat.setError(null);
				if(editTextEmail.getText().length()>0 && editTextPassword.getText().length()>0 
					&& editTextName.getText().length()>0 && editTextPasswordRepeat.getText().length()>0)
					new Request(activity).getRegistrationInfo(RegisterManager.this, 
							editTextName.getText().toString(),
							editTextEmail.getText().toString(), 
							editTextPassword.getText().toString(), 
							editTextPasswordRepeat.getText().toString()
							);
				else{
					// Fields are checked in the order name, email, password, repeat, and each
					// break leaves the switch at the first empty one, so a single error shows at a
					// time; with name and password both empty, only name is flagged.
					if(editTextName.getText().length()==0){
						editTextName.setError(activity.getString(R.string.error_msg_name));
						break;
					}
					if(editTextEmail.getText().length()==0){
						editTextEmail.setError(activity.getString(R.string.error_msg_email_address));
						break;
					}
					if(editTextPassword.getText().length()==0){
						editTextPassword.setError(activity.getString(R.string.error_msg_password));
						break;
					}
					if(editTextPasswordRepeat.getText().length()==0){
						editTextPasswordRepeat.setError(activity.getString(R.string.error_msg_password));
						break;
					}
				}
			break;
		}
	}
	@Override
	public void onResponce(Object obj) {
		progressDialog.dismiss();
		User user = (User)obj;
		if(user != null){
			// A non-empty info text counts as success: the registration dialog closes and the text
			// shows in an alert. Otherwise the error text is shown, or the generic failure string
			// when that is empty or the user is null.
			if(user.getInfoText()!=null && user.getInfoText().length()>0){
				dialog.dismiss();
				showMessage(user.getInfoText());
			}else{
				if(user.getErrorText()!=null && user.getErrorText().length()>0)
					showMessage(user.getErrorText());
				else
					showMessage(activity.getString(R.string.registration_faild));
			}
			
		}else
			showMessage(activity.getString(R.string.registration_faild));
					
	}
	/**
	 * The alert is built on the activity rather than the registration dialog, and its OK button
	 * dismisses only the alert.
	 */
	private void showMessage(String message){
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
	public void onError(Object obj) {
		// Every error shows the same generic failure text; nothing is read from obj.
		progressDialog.dismiss();
		showMessage(activity.getString(R.string.registration_faild));
		
	}
	@Override
	public void onStartRequest() {
		// A new progress dialog is made for each request and cannot be closed by back or an
		// outside touch, so it stays until a callback dismisses it.
		progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.login_process));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
	}
}
