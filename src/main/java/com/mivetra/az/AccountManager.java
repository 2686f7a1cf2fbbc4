/*
 * Runs the account screen of a hosted fragment. It binds click handlers on a given view, shows a
 * logged-in or not-logged-in state depending on the user stored by AppData, and routes taps to a
 * balance request, fragment navigation, logout or a login dialog. Balance requests go through
 * Request with this object as callback: onStartRequest creates the progress dialog that onResponce
 * and onError later dismiss. The login dialog passes this manager to LoginManager, which calls
 * reCreateView after a successful login so the stored view is bound again for the new user.
 */
package com.mivetra.az;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivetra.az.fragments.BaseContainerFragment;
import com.mivetra.az.fragments.OnlinePaymentsFragment;
import com.mivetra.az.fragments.PaymentsFragment;
import com.mivetra.az.fragments.PurchasesFragment;
import com.mivetra.az.models.Balance;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.User;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.Constants;
import com.mivetra.az.utilities.Request;

public class AccountManager implements View.OnClickListener, MyCallback {
    /**
     * Created anew in onStartRequest for each request and dismissed by the result callbacks; null
     * until the first request starts.
     */
    private ProgressDialog progressDialog;
    private LinearLayout linearLayoutNotLogin;
    /**
     * Last view passed to onCreateView, kept so reCreateView can bind it again after login.
     */
    private View view;
    private Menu menu;
    private Activity activity;
    private Fragment fragment;

    public AccountManager(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Does nothing until onCreateView has run at least once, because only then is a view stored.
     */
    public void reCreateView() {
        if (view != null)
            onCreateView(view);
    }

    public View onCreateView(View view) {
        this.view = view;
        view.findViewById(R.id.account_fragment_balance_button).setOnClickListener(this);
        view.findViewById(R.id.account_fragment_logout_button).setOnClickListener(this);
        view.findViewById(R.id.account_fragment_payments_button).setOnClickListener(this);
        view.findViewById(R.id.account_fragment_online_payments_button).setOnClickListener(this);
        view.findViewById(R.id.account_fragment_purchases_button).setOnClickListener(this);
        linearLayoutNotLogin = (LinearLayout) view.findViewById(R.id.linearLayoutNotLogin);
        linearLayoutNotLogin.setOnClickListener(this);

        // With a stored user, the logout label shows the user's name and both the not-logged-in
        // panel and the action-bar account icon are hidden. Without one, the icon is shown with
        // this as its listener, so tapping it reaches the imageViewAccount case in onClick.
        User user = AppData.getUserInfo(activity);
        if (user != null) {
            ((TextView) view.findViewById(R.id.textViewLogoutItem)).setText(activity.getString(R.string.logout, user.getName()));
            linearLayoutNotLogin.setVisibility(View.GONE);
            ((MainActivity) activity).showMenu(Constants.MENU_ITEM_ACCOUNT, false, null);
        } else {
            ((MainActivity) activity).showMenu(Constants.MENU_ITEM_ACCOUNT, true, this);
            linearLayoutNotLogin.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both the not-logged-in panel and the action-bar account icon lead to the same login
        // dialog.
        switch (v.getId()) {
            case R.id.account_fragment_balance_button:
                // Sends the stored user's email and password to the balance request, with this as
                // callback for the progress and result methods below.
                User user = AppData.getUserInfo(activity);
                new Request(activity).getBalance(this, user.getEmail(), user.getPassword());
                break;
            // The three navigation cases cast the hosting fragment's parent to
            // BaseContainerFragment and ask it to replace the shown child, passing true.
            case R.id.account_fragment_payments_button:
                ((BaseContainerFragment) fragment.getParentFragment()).replaceFragment(new PaymentsFragment(), true);
                break;
            case R.id.account_fragment_online_payments_button:
                ((BaseContainerFragment) fragment.getParentFragment()).replaceFragment(new OnlinePaymentsFragment(), true);
                break;
            case R.id.account_fragment_purchases_button:
                ((BaseContainerFragment) fragment.getParentFragment()).replaceFragment(new PurchasesFragment(), true);
                break;
            case R.id.account_fragment_logout_button:
                // After clearing the stored user, the screen is put into the same state as the
                // no-user branch of onCreateView; the logout label keeps its old text.
                AppData.userLogout(activity);
                ((MainActivity) activity).showMenu(Constants.MENU_ITEM_ACCOUNT, true, this);
                linearLayoutNotLogin.setVisibility(View.VISIBLE);
                break;
            case R.id.linearLayoutNotLogin:
                showLoginDialog();
                break;
            case R.id.imageViewAccount:
                showLoginDialog();
                break;
        }
    }

    private void showLoginDialog() {
        // Builds a cancelable dialog from aboutlayout and sizes its window to a 500 dp square
        // converted to pixels. For example, density 2.0 gives 1000 by 1000 px. The LoginManager
        // gets this manager so that it can refresh this screen after logging in.
        View view = activity.getLayoutInflater().inflate(R.layout.aboutlayout, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        Dialog d = adb.setView(view).create();
        int dpValue = 500;
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (dpValue * density);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
        d.getWindow().setLayout(size, size);
        LoginManager loginManager = new LoginManager(activity, d, this);
        loginManager.onCreateView(view);
    }

    @Override
    public void onResponce(Object obj) {
        // Casts the result to Balance; null is reported with the no-internet message. Otherwise
        // three "name: value" lines are shown for the amount, last active date and last free date.
        progressDialog.dismiss();
        Balance balance = (Balance) obj;
        if (balance != null) {
            showMessage(balance.getBalanceName() + ": " + balance.getAmount() + "\n" +
                    balance.getLastActiveDateName() + ": " + balance.getLastActiveDate() + "\n" +
                    balance.getLastFreeDateName() + ": " + balance.getLastFreeDate());
        } else {
            showMessage(activity.getString(R.string.no_internet_message));
        }
    }

    private void showMessage(String text){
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
        // shown.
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
        // The progress dialog is not cancelable by back or outside touch, so the screen stays
        // blocked until onResponce or onError dismisses it. The login_process text is also used
        // for balance requests.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.login_process));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
