/*
 * Drives the account tab through its views with Robolectric against the local server on PORT. The
 * tests cover login, registration, balance, payments, online payment, purchases and logout,
 * waiting on the main looper for Volley answers through the AppTestBase helpers. Each e-mail
 * address includes System.nanoTime, so accounts never clash on the server, which is started once
 * and shared by every test in the JVM.
 */
package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.fragments.AccountFragment;
import com.mivetra.az.fragments.DocumentReadFragment;
import com.mivetra.az.fragments.LoginFragment;
import com.mivetra.az.fragments.OnlinePaymentWebViewFragment;
import com.mivetra.az.fragments.OnlinePaymentsFragment;
import com.mivetra.az.fragments.PaymentsFragment;
import com.mivetra.az.fragments.PurchasesFragment;
import com.mivetra.az.fragments.RegisterFragment;
import com.mivetra.az.utilities.AppData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AccountTest extends AppTestBase {

    /**
     * Starts a fresh activity and switches to the account tab by its tag. It waits for
     * LoginFragment, so it only succeeds when no user is stored.
     */
    private View openAccountTab() {
        startApp();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(TABS.TAB_ACCOUNT);
        return waitForScreen(TABS.TAB_ACCOUNT, LoginFragment.class).getView();
    }

    /**
     * Returns the field's error text, which is null once the field has passed validation.
     */
    private static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    @Test
    public void loginChecksTheFieldsAndTheServerThenShowsTheAccount() {
        String email = "login-" + System.nanoTime() + "@mail.az";
        register("Aysel", email, "pass1");
        View login = openAccountTab();
        click(login.findViewById(R.id.buttonLogin));
        // With both fields empty, only the e-mail error is set. After the address is typed, that
        // error clears and the password error appears, so fields are checked e-mail first.
        assertEquals(activity.getString(R.string.error_msg_email_address), error(login, R.id.editTextEmailAddress));
        type(login, R.id.editTextEmailAddress, email);
        click(login.findViewById(R.id.buttonLogin));
        assertNull(error(login, R.id.editTextEmailAddress));
        assertEquals(activity.getString(R.string.error_msg_password), error(login, R.id.editTextPassword));

        type(login, R.id.editTextPassword, "wrong");
        click(login.findViewById(R.id.buttonLogin));
        // A wrong password is answered by the server; its message shows in an alert, and the tab
        // stays on the login screen.
        waitForAlert("Wrong e-mail or password");
        assertTrue(screen(TABS.TAB_ACCOUNT) instanceof LoginFragment);

        type(login, R.id.editTextPassword, "pass1");
        click(login.findViewById(R.id.buttonLogin));
        View account = waitForScreen(TABS.TAB_ACCOUNT, AccountFragment.class).getView();
        assertEquals(activity.getString(R.string.logout, "Aysel"), text(account, R.id.textViewLogoutItem));
        // The typed password is kept with the stored user, so later requests can send it again.
        assertEquals("pass1", AppData.getUserInfo(activity).getPassword());

        // A newly built activity opens the account tab on AccountFragment, so the login survives a
        // restart.
        startApp();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(TABS.TAB_ACCOUNT);
        waitForScreen(TABS.TAB_ACCOUNT, AccountFragment.class);
    }

    @Test
    public void registrationChecksTheFieldsAndShowsTheServersAnswers() {
        click(openAccountTab().findViewById(R.id.buttonRegister));
        View form = waitForScreen(TABS.TAB_ACCOUNT, RegisterFragment.class).getView();
        type(form, R.id.editTextEmailAddress, "x@mail.az");
        click(form.findViewById(R.id.buttonRegister));
        // With only the e-mail filled in, the missing name is the error the form reports.
        assertEquals(activity.getString(R.string.error_msg_name), error(form, R.id.editTextName));

        String email = "new-" + System.nanoTime() + "@mail.az";
        fillRegistration(form, "Kamran", email, "one", "two");
        click(form.findViewById(R.id.buttonRegister));
        // Mismatched passwords "one" and "two" are reported in an alert, not as a field error.
        waitForAlert("Passwords do not match");

        type(form, R.id.editTextPasswordRepeat, "one");
        click(form.findViewById(R.id.buttonRegister));
        waitForAlert("Registration completed. You can log in now.");
        waitForScreen(TABS.TAB_ACCOUNT, LoginFragment.class);

        // Registering the same address a second time brings the duplicate-address alert.
        click(screen(TABS.TAB_ACCOUNT).getView().findViewById(R.id.buttonRegister));
        View again = waitForScreen(TABS.TAB_ACCOUNT, RegisterFragment.class).getView();
        fillRegistration(again, "Kamran", email, "one", "one");
        click(again.findViewById(R.id.buttonRegister));
        waitForAlert("This e-mail is already registered");
    }

    @Test
    public void afterRegisteringAndLoggingInBackFinishesTheApp() {
        click(openAccountTab().findViewById(R.id.buttonRegister));
        View form = waitForScreen(TABS.TAB_ACCOUNT, RegisterFragment.class).getView();
        String email = "back-" + System.nanoTime() + "@mail.az";
        fillRegistration(form, "Leyla", email, "pass2", "pass2");
        click(form.findViewById(R.id.buttonRegister));
        logIn(email, "pass2");
        // Back on the account screen finishes the activity rather than returning to the login or
        // registration screens, and the account screen stays on top.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(screen(TABS.TAB_ACCOUNT) instanceof AccountFragment);
    }

    @Test
    public void balanceShowsWhatTheServerComputes() {
        startApp();
        String email = registerAndLogin();
        server.credit(email, "12.50");
        click(screen(TABS.TAB_ACCOUNT).getView().findViewById(R.id.account_fragment_balance_button));
        // balanceText expects the credited amount, today's date as last active, and today plus 14
        // days as the last free date.
        waitForAlert(balanceText("12.50"));
    }

    @Test
    public void aPasswordWithURLCharactersLogsInAndReadsTheBalance() {
        String email = "signs-" + System.nanoTime() + "@mail.az";
        // Registered directly through HTTP with &, +, # and %. Logging in and reading the balance
        // then shows the app sends these characters intact; a new account shows "0.00".
        register("Rauf", email, "a&b+c#d%");
        openAccountTab();
        logIn(email, "a&b+c#d%");
        click(screen(TABS.TAB_ACCOUNT).getView().findViewById(R.id.account_fragment_balance_button));
        waitForAlert(balanceText("0.00"));
    }

    @Test
    public void paymentsListTheUsersTransactions() {
        startApp();
        String email = registerAndLogin();
        server.credit(email, "20.00");
        click(screen(TABS.TAB_ACCOUNT).getView().findViewById(R.id.account_fragment_payments_button));
        // A single credit of 20.00 yields one payment row, and its running balance equals that
        // amount.
        ListView list = waitForList(TABS.TAB_ACCOUNT, PaymentsFragment.class, R.id.listViewPayments, 1);
        View row = row(list, 0);
        assertEquals("20.00", text(row, R.id.textViewAmount));
        assertEquals(activity.getString(R.string.balance) + ": 20.00", text(row, R.id.textViewBalance));
        assertTrue(text(row, R.id.textViewDateAndTime).startsWith(activity.getString(R.string.date_and_time)));
    }

    /**
     * Replaces WebView.postUrl and records the URL and body instead of loading anything; the
     * fields are static so the test can read what the fragment's WebView posted.
     */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostRecordingWebView.url = url;
            body = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void onlinePaymentPostsTheProductsParametersToTheGateway() {
        startApp();
        String email = registerAndLogin();
        click(screen(TABS.TAB_ACCOUNT).getView().findViewById(R.id.account_fragment_online_payments_button));
        ListView list = waitForList(TABS.TAB_ACCOUNT, OnlinePaymentsFragment.class, R.id.listViewPayments, 3);
        View standard = row(list, 1);
        assertEquals("25", text(standard, R.id.textViewAmount));
        assertEquals(activity.getString(R.string.bonus) + ": 5.0", text(standard, R.id.textViewBonus));

        // Cleared first, so the waitFor below only passes once this click's post has arrived.
        PostRecordingWebView.url = null;
        clickRow(list, 1);
        waitForScreen(TABS.TAB_ACCOUNT, OnlinePaymentWebViewFragment.class);
        waitFor("post to the gateway", () -> PostRecordingWebView.url != null);
        assertEquals("http://localhost:" + PORT + "/gateway", PostRecordingWebView.url);
        // The body starts with the amount of the product in row 1 and the fixed CURRENCY value. It
        // must contain the user's e-mail as a whole parameter and end with P_SIGN made of 40
        // lowercase hex digits.
        assertTrue(PostRecordingWebView.body, PostRecordingWebView.body.startsWith("AMOUNT=25.00&CURRENCY=944&ORDER="));
        assertTrue(PostRecordingWebView.body.contains("&EMAIL=" + email + "&"));
        assertTrue(PostRecordingWebView.body.matches(".*&P_SIGN=[0-9a-f]{40}"));
    }

    @Test
    public void purchasesListBoughtReleasesByDayAndOpenThem() throws Exception {
        startApp();
        String email = registerAndLogin();
        server.credit(email, "5.00");
        // Buys the document directly with a POST to /content using the credited balance, sending
        // the same password that registerAndLogin used.
        HttpURLConnection buy = (HttpURLConnection) new URL("http://localhost:" + PORT + "/content?doc=1023&id=165&confirm=1").openConnection();
        buy.setDoOutput(true);
        buy.getOutputStream().write(("{\"email\":\"" + email + "\",\"pass\":\"secret\"}").getBytes("UTF-8"));
        buy.getInputStream().close();
        click(screen(TABS.TAB_ACCOUNT).getView().findViewById(R.id.account_fragment_purchases_button));
        ListView list = waitForList(TABS.TAB_ACCOUNT, PurchasesFragment.class, R.id.listViewPurchases, 1);
        View row = row(list, 0);
        // Purchases are grouped by day: the header shows today's date as "dd MMM yyyy" in the
        // default locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new java.util.Date()), text(row, R.id.header));
        assertEquals("№ F-603, (05.03.2024)", text(row, R.id.textViewDocumentNoAndDate));
        // The loading footer goes away once the adapter has stopped paging.
        waitFor("no more pages", () -> list.getFooterViewsCount() == 0);

        clickRow(list, 0);
        WebView webView = (WebView) waitForScreen(TABS.TAB_ACCOUNT, DocumentReadFragment.class).getView().findViewById(R.id.webViewDocument);
        waitFor("bought text", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // Opening the row loads the bought text into the read screen's WebView through
        // loadDataWithBaseURL.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("On the customs value of imported goods"));
    }

    @Test
    public void logoutClearsTheUserAndShowsLogin() {
        startApp();
        registerAndLogin();
        click(screen(TABS.TAB_ACCOUNT).getView().findViewById(R.id.account_fragment_logout_button));
        waitForScreen(TABS.TAB_ACCOUNT, LoginFragment.class);
        // Logging out returns the tab to the login screen and leaves no stored user.
        assertNull(AppData.getUserInfo(activity));
    }
}
