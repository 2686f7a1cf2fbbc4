/*
 * Covers the news list and the news read screen. The list is grouped by day into sections, each
 * row shows a time, and extra pages load while a footer is shown. The read screen must survive
 * recreation of the activity. Two tests stop the server to reach the "no internet" alert and
 * restart it in a finally block on the same port, so that later tests still have a server.
 * openNews starts the app and opens the news list from the home menu.
 */
package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.adapters.NewsListViewAdapter;
import com.mivetra.az.adapters.PurchasesListViewAdapter;
import com.mivetra.az.fragments.AboutUsFragment;
import com.mivetra.az.fragments.HomeFragment;
import com.mivetra.az.fragments.NewsFragment;
import com.mivetra.az.fragments.NewsReadFragment;
import com.mivetra.az.models.News;

import org.junit.Test;

import stubs.server.StandInServer;

public class NewsTest extends AppTestBase {

    private ListView openNews() {
        startApp();
        click(screen(TABS.TAB_HOME).getView().findViewById(R.id.home_menu_item_news));
        return (ListView) waitForScreen(TABS.TAB_HOME, NewsFragment.class).getView().findViewById(R.id.listViewNews);
    }

    @Test
    public void newsListsByDayWithTimesAndOpensTheText() {
        ListView list = openNews();
        waitForRows(list, 10);
        // The list adapter is wrapped in a HeaderViewListAdapter because of the loading footer, so
        // the news adapter is unwrapped before its sections are read.
        NewsListViewAdapter adapter = (NewsListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first ten news items fall on four days. A row shows the day header only when it
        // starts a new day: the first row shows it, and the second hides it because it shares the
        // first row's day.
        assertEquals(4, adapter.getSections().length);
        assertEquals("13 May 2024", adapter.getSections()[0]);
        View first = row(list, 0);
        assertEquals("15:30", text(first, R.id.lYear));
        assertEquals(View.VISIBLE, first.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.header).getVisibility());
        assertEquals("12:05", text(row(list, 1), R.id.lYear));

        clickRow(list, 0);
        View read = waitForScreen(TABS.TAB_HOME, NewsReadFragment.class).getView();
        WebView webView = (WebView) read.findViewById(R.id.webViewNews);
        waitFor("news text", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Registry adds the spring batch"));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("40% of them from district #2."));
        // The read screen combines the item's date and its time into one modified-date line.
        assertEquals("13 May 2024, 15:30", text(read, R.id.textViewNewsModifiedDate));
    }

    @Test
    public void theNewsTextComesBackWhenTheActivityIsRecreated() {
        ListView list = openNews();
        waitForRows(list, 10);
        clickRow(list, 0);
        waitForScreen(TABS.TAB_HOME, NewsReadFragment.class);
        recreate();
        WebView webView = (WebView) waitForScreen(TABS.TAB_HOME, NewsReadFragment.class).getView().findViewById(R.id.webViewNews);
        waitFor("news text", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Registry adds the spring batch"));
    }

    @Test
    public void sectionedListsAreEmptyBeforeTheirFirstPage() {
        startApp();
        // Before any page is loaded, both sectioned adapters report zero rows and an empty,
        // non-null sections array.
        assertEquals(0, new NewsListViewAdapter(activity).getCount());
        assertEquals(0, new NewsListViewAdapter(activity).getSections().length);
        assertEquals(0, new PurchasesListViewAdapter(activity).getCount());
        assertEquals(0, new PurchasesListViewAdapter(activity).getSections().length);
    }

    @Test
    public void reachingTheEndLoadsTheNextPageUntilTheLastOne() {
        ListView list = openNews();
        waitForRows(list, 10);
        // While more pages remain, the list keeps one footer. Reaching row 9 loads five more rows
        // and adds a fifth day section. Reaching row 14 loads the last page, after which the
        // footer is removed and the count stays at 15.
        assertEquals(1, list.getFooterViewsCount());
        row(list, 9);
        waitForRows(list, 15);
        assertEquals("14:50", text(row(list, 10), R.id.lYear));
        assertEquals(5, ((NewsListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getSections().length);
        row(list, 14);
        waitFor("no more pages", () -> list.getFooterViewsCount() == 0);
        assertEquals(15, rows(list));
    }

    @Test
    public void okAfterAFailedNewsReadShowsTheHomeMenuAsTheTabsFirstScreen() {
        ListView list = openNews();
        waitForRows(list, 10);
        // With the server down, opening a news item fails. Pressing OK on the alert must leave the
        // home menu as the only screen in the tab: after About Us, one back press shows the home
        // menu and the next finishes the activity.
        server.stop();
        try {
            clickRow(list, 0);
            clickButton(waitForAlert(activity.getString(R.string.no_internet_message)), AlertDialog.BUTTON_POSITIVE);
            click(screen(TABS.TAB_HOME).getView().findViewById(R.id.home_menu_item_about_us));
            waitForScreen(TABS.TAB_HOME, AboutUsFragment.class);
            activity.onBackPressed();
            assertTrue(screen(TABS.TAB_HOME) instanceof HomeFragment);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            // Reassigns the shared server field so that teardown and later tests work on the
            // restarted instance.
            server = StandInServer.start(PORT);
        }
    }

    @Test
    public void serverDownShowsTheNoInternetAlertAndOkPops() {
        // The server is stopped before the news list opens, so its first page fails. OK on the
        // alert must pop back to the home menu.
        server.stop();
        try {
            openNews();
            AlertDialog alert = waitForAlert(activity.getString(R.string.no_internet_message));
            clickButton(alert, AlertDialog.BUTTON_POSITIVE);
            assertTrue(screen(TABS.TAB_HOME) instanceof HomeFragment);
        } finally {
            server = StandInServer.start(PORT);
        }
    }
}
