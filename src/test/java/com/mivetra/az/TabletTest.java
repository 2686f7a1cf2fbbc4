package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.fragments.DateReleaseFragment;
import com.mivetra.az.fragments.HomeFragment;
import com.mivetra.az.fragments.LanguageReleaseFragment;
import com.mivetra.az.fragments.LastDocsFragment;
import com.mivetra.az.fragments.PaymentsFragment;
import com.mivetra.az.fragments.SearchResultFragment;
import com.mivetra.az.models.Document;
import com.mivetra.az.utilities.AppData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The qualifiers select the sw600dp landscape resources, so the tablet layouts are inflated.
 */
@Config(qualifiers = "sw600dp-land")
public class TabletTest extends AppTestBase {

    private View home() {
        return screen(TABS.TAB_HOME).getView();
    }

    private static Dialog waitForDialogWith(int viewId) {
        // The latest dialog must be showing and must contain viewId. buttonLogin marks the login
        // dialog and editTextPasswordRepeat the registration dialog, so a dialog that is closing
        // or of the other kind is not returned.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void accountPanelRegistersLogsInAndOpensTheAccountScreens() {
        startApp();
        // At this screen size the tab bar is gone and the home view holds the tablet panel.
        assertEquals(View.GONE, activity.findViewById(android.R.id.tabs).getVisibility());
        assertNotNull(home().findViewById(R.id.linearLayoutHomeTablet));
        assertEquals(View.VISIBLE, home().findViewById(R.id.linearLayoutNotLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.getSupportActionBar().getCustomView().findViewById(R.id.imageViewAccount).getVisibility());

        // Both the account icon and the not-logged-in panel open the login dialog; the first one
        // is closed with its close text so that both ways are checked.
        click(activity.getSupportActionBar().getCustomView().findViewById(R.id.imageViewAccount));
        click(waitForDialogWith(R.id.buttonLogin).findViewById(R.id.textViewClose));
        click(home().findViewById(R.id.linearLayoutNotLogin));
        Dialog login = waitForDialogWith(R.id.buttonLogin);
        click(login.findViewById(R.id.buttonRegister));
        Dialog registration = waitForDialogWith(R.id.editTextPasswordRepeat);
        // The clock makes the e-mail unique, so registering cannot hit an address already
        // registered on a server that keeps its users between calls.
        String email = "tablet-" + System.nanoTime() + "@mail.az";
        fillRegistration(registration.getWindow().getDecorView(), "Leyla", email, "pw", "pw");
        click(registration.findViewById(R.id.buttonRegister));
        // The registration dialog reports success in an alert; afterwards the login dialog beneath
        // it is still open.
        clickButton(waitForAlert("Registration completed. You can log in now."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isShowing());

        type(login, R.id.editTextEmailAddress, email);
        type(login, R.id.editTextPassword, "pw");
        click(login.findViewById(R.id.buttonLogin));
        // Login is complete when the dialog closes; the panel then shows the logout item with the
        // registered name.
        waitFor("login", () -> !login.isShowing());
        assertEquals(View.GONE, home().findViewById(R.id.linearLayoutNotLogin).getVisibility());
        assertEquals(activity.getString(R.string.logout, "Leyla"), text(home(), R.id.textViewLogoutItem));

        // Money reaches the account only when the server credits it, and the balance alert then
        // shows 3.00.
        server.credit(email, "3.00");
        click(home().findViewById(R.id.account_fragment_balance_button));
        waitForAlert(balanceText("3.00"));
        click(home().findViewById(R.id.account_fragment_payments_button));
        waitForScreen(TABS.TAB_HOME, PaymentsFragment.class);
        // Going back from payments returns to the home fragment, whose logout button is used next.
        activity.onBackPressed();

        click(waitForScreen(TABS.TAB_HOME, HomeFragment.class).getView().findViewById(R.id.account_fragment_logout_button));
        assertEquals(View.VISIBLE, home().findViewById(R.id.linearLayoutNotLogin).getVisibility());
        // Logout must also clear the stored user, not just show the login panel again.
        assertEquals(null, AppData.getUserInfo(activity));
    }

    @Test
    public void aPurchaseThatNeedsALoginOpensTheLoginDialog() {
        startApp();
        click(home().findViewById(R.id.home_menu_item_last_update));
        // The last-update list is expected to have two rows; row 1 leads to a document with one
        // language and one release date.
        ListView docs = waitForList(TABS.TAB_HOME, LastDocsFragment.class, R.id.listViewFreeAccess, 2);
        clickRow(docs, 1);
        ListView languages = waitForList(TABS.TAB_HOME, LanguageReleaseFragment.class, R.id.listViewLanguageRelease, 1);
        clickRow(languages, 0);
        ListView dates = waitForList(TABS.TAB_HOME, DateReleaseFragment.class, R.id.listViewLanguageRelease, 1);
        // Picking that release without a login brings an alert asking to log in. Accepting it
        // opens the login dialog, and the home tab stays current.
        clickRow(dates, 0);
        clickButton(waitForAlert(activity.getString(R.string.login_for_purchase_document)), AlertDialog.BUTTON_POSITIVE);
        waitForDialogWith(R.id.buttonLogin);
        assertEquals(TABS.TAB_HOME, ((android.support.v4.app.FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void searchAndSavedPanelsWorkOnTheHomeScreen() throws Exception {
        startApp();
        // Two releases are saved before the second startApp, so the home panel loads them when it
        // is built.
        save("166", "1024", "On national parks", "07.03.2024");
        save("101", "1001", "On public libraries", "14.01.2023");
        startApp();
        ListView saved = (ListView) home().findViewById(R.id.listViewFreeAccess);
        assertEquals(2, rows(saved));
        // Deleting row 0 removes the public-libraries release and leaves national parks as the
        // only stored one.
        delete(saved, 0);
        assertEquals(1, rows(saved));
        assertEquals("On national parks", AppData.getReleases(activity).get(0).getDocName());

        // Waits for any categories-and-classes loading dialog to close before typing. On the home
        // panel it may never have been shown, so having no dialog also counts.
        waitFor("categories and classes", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) home().findViewById(R.id.editTextSearch)).setText("national parks");
        click(home().findViewById(R.id.buttonSearch));
        // A search from the home panel opens the results on the home tab, and the first row is
        // document 1024, whose title contains these words.
        ListView results = waitForList(TABS.TAB_HOME, SearchResultFragment.class, R.id.listViewFreeAccess, 1);
        assertEquals("1024", ((Document) row(results, 0).getTag()).getDocId());
    }
}
