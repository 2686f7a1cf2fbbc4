/*
 * Covers buying a paid release. Logged out, choosing a priced release date asks the user to log in
 * and then switches to the account tab. Logged in, the purchase is confirmed, refused while the
 * balance is too low, and goes through once the server has credited the account.
 * openPaidReleaseDates walks from last updates to the release dates of the second, non-free
 * document.
 */
package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.ListView;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.fragments.DateReleaseFragment;
import com.mivetra.az.fragments.DocumentReadFragment;
import com.mivetra.az.fragments.LanguageReleaseFragment;
import com.mivetra.az.fragments.LastDocsFragment;

import org.junit.Test;

public class PurchaseTest extends AppTestBase {

    /** Last updates, the second document (not free), its Az release dates. */
    private ListView openPaidReleaseDates() {
        click(screen(TABS.TAB_HOME).getView().findViewById(R.id.home_menu_item_last_update));
        ListView docs = waitForList(TABS.TAB_HOME, LastDocsFragment.class, R.id.listViewFreeAccess, 2);
        clickRow(docs, 1);
        ListView languages = waitForList(TABS.TAB_HOME, LanguageReleaseFragment.class, R.id.listViewLanguageRelease, 1);
        clickRow(languages, 0);
        // The date list also uses the language-release list id, the same as the language screen.
        ListView dates = waitForList(TABS.TAB_HOME, DateReleaseFragment.class, R.id.listViewLanguageRelease, 1);
        return dates;
    }

    @Test
    public void aPaidReleaseAsksToLogInFirst() {
        startApp();
        ListView dates = openPaidReleaseDates();
        // The price is shown with two decimals and the currency code. Tapping the row while logged
        // out asks for login, and OK moves to the account tab.
        assertEquals("2.00 AZN", text(row(dates, 0), R.id.textViewReleasePrice));
        clickRow(dates, 0);
        AlertDialog askLogin = waitForAlert(activity.getString(R.string.login_for_purchase_document));
        clickButton(askLogin, AlertDialog.BUTTON_POSITIVE);
        assertEquals(TABS.TAB_ACCOUNT, ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void buyingIsRefusedWithoutMoneyAndChargesTheBalanceWithIt() {
        startApp();
        String email = registerAndLogin();
        // registerAndLogin leaves the app on another tab, so tab 0 (home) is selected again before
        // navigating.
        activity.changeToTab(0);
        ListView dates = openPaidReleaseDates();

        clickRow(dates, 0);
        clickButton(waitForAlert(activity.getString(R.string.confirm_message)), AlertDialog.BUTTON_POSITIVE);
        // With a zero balance, the refusal message states both the balance and the price. The app
        // stays on the dates screen so the purchase can be tried again.
        waitForAlert("Not enough money on your balance (0.00 AZN). This release costs 2.00 AZN.");
        assertTrue(screen(TABS.TAB_HOME) instanceof DateReleaseFragment);

        // Crediting 5.00 covers the 2.00 price. The same confirm flow then opens the read screen
        // with the bought text.
        server.credit(email, "5.00");
        clickRow(dates, 0);
        clickButton(waitForAlert(activity.getString(R.string.confirm_message)), AlertDialog.BUTTON_POSITIVE);
        WebView webView = (WebView) waitForScreen(TABS.TAB_HOME, DocumentReadFragment.class).getView().findViewById(R.id.webViewDocument);
        waitFor("bought text", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("On teachers"));
    }
}
