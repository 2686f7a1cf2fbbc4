/*
 * Runs a login form inside a dialog supplied by the caller. onCreateView binds the email and
 * password fields and the close, login and register controls. onClick checks the input and sends
 * the credentials through Request with this as callback. onStartRequest shows a modal progress
 * dialog that onResponce and onError dismiss. When the server returns an active user, the typed
 * password is attached to it, the user is stored through AppData, the dialog is closed and the
 * optional AccountManager rebuilds its view. Registering hides the login dialog while a
 * RegisterManager dialog is open.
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
import android.widget.TextView;

import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.User;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.Request;

public class LoginManager implements View.OnClickListener, MyCallback {
    private boolean isLogined = false;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private TextView textViewClose;
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * May be null, as MainActivity passes null; it is checked before use after a successful login.
     */
    private AccountManager accountManager;
    /**
     * Dialog hosting the form, created by the caller. It is dismissed on close or successful
     * login, and hidden then shown again around registration.
     */
    private Dialog dialog;

    public LoginManager(Activity activity, Dialog dialog, AccountManager accountManager) {
        this.activity = activity;
        this.dialog = dialog;
        this.accountManager = accountManager;
    }

    /**
     * Must run before any click or response arrives, since the field references used by onClick
     * and onResponce are set here.
     */
    public View onCreateView(View view) {
        editTextEmail = (EditText) view.findViewById(R.id.editTextEmailAddress);
        editTextPassword = (EditText) view.findViewById(R.id.editTextPassword);
        textViewClose = (TextView) view.findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(this);
        view.findViewById(R.id.buttonLogin).setOnClickListener(this);
        view.findViewById(R.id.buttonRegister).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Every handled tap first hides the soft keyboard using the tapped view's window token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (view.getId()) {
            case R.id.textViewClose:
                dialog.dismiss();
                break;
            case R.id.buttonLogin:
                // Old errors are cleared first so a corrected field loses its mark. Both fields
                // must be non-empty to send. If both are empty, only the email error is shown; for
                // example, email "a" with an empty password marks only the password.
                editTextEmail.setError(null);
                editTextPassword.setError(null);
                if (editTextEmail.getText().length() > 0 && editTextPassword.getText().length() > 0) {
                    new Request(activity).getLoginInfo(this, editTextEmail.getText().toString(), editTextPassword.getText().toString());
                } else {
                    if (editTextEmail.getText().length() == 0) {
                        editTextEmail.setError(activity.getString(R.string.error_msg_email_address));
                    } else {
                        editTextPassword.setError(activity.getString(R.string.error_msg_password));
                    }
                }
                break;
            case R.id.buttonRegister:
                showRegistationDialog();
                break;
        }
    }

    private void showRegistationDialog() {
        // Opens the registration form in a 500 dp square dialog, sized the same way as the login
        // dialog. Any dismissal of it fires the dismiss listener, which shows the login dialog
        // again. Cancelling it by back or outside touch also calls dismiss on the login dialog.
        View view = activity.getLayoutInflater().inflate(R.layout.register_dialog_layout, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        Dialog d = adb.setView(view).create();
        int dpValue = 500;
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (dpValue * density);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
        d.getWindow().setLayout(size, size);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginManager.this.dialog.dismiss();
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LoginManager.this.dialog.show();
            }
        });
        // hide rather than dismiss keeps the login dialog and its typed text alive so the dismiss
        // listener above can show it again.
        dialog.hide();
        RegisterManager registerManager = new RegisterManager(activity, d);
        registerManager.onCreateView(view);
    }

    @Override
    public void onResponce(Object obj) {
        // A null result or an inactive user counts as a failed login. An inactive user's non-empty
        // error text is preferred over the generic message. For an active user, the password typed
        // in the field replaces the one in the response before storing, because AccountManager
        // later reads it for balance requests.
        progressDialog.dismiss();
        User user = (User) obj;
        if (user != null) {
            if (user.isActive()) {
                user.setPassword(editTextPassword.getText().toString());
                AppData.setUserInfo(activity, user);
                dialog.dismiss();
                if (accountManager != null)
                    accountManager.reCreateView();
            } else {
                if (user.getErrorText() != null && user.getErrorText().length() > 0) {
                    showMessage(user.getErrorText());
                } else {
                    showMessage(activity.getString(R.string.login_faild));
                }
            }
        } else {
            showMessage(activity.getString(R.string.login_faild));
        }
    }

    private void showMessage(String text) {
        // Plain alert with a single OK button that only closes it.
        new AlertDialog.Builder(activity)
                .setMessage(text)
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
        // Whatever obj holds, the progress dialog is closed and a fixed no-internet alert is
        // shown; the login dialog stays open for another try.
        progressDialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.no_internet_title))
                .setMessage(activity.getString(R.string.no_internet_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onStartRequest() {
        // The progress dialog is not cancelable, so the form stays blocked until onResponce or
        // onError dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.login_process));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
