/*
 * Runs the document-browsing flows end to end through the home tab: a document list (last updates
 * or free access), the document's language releases, the release dates, and finally the read
 * screen whose web view holds the text. The private helpers chain these steps. openList opens a
 * list from the home menu, listOf waits on the release screens, and waitForText waits until the
 * read screen has loaded its HTML, so each test can assert on the loaded data. The tests also
 * cover paging, list flags, saving and sending a release, the scroll-up button, and rebuilding
 * each screen after the activity is recreated.
 */
package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.fragments.DateReleaseFragment;
import com.mivetra.az.fragments.DocumentReadFragment;
import com.mivetra.az.fragments.FreeDocsFragment;
import com.mivetra.az.fragments.LanguageReleaseFragment;
import com.mivetra.az.fragments.LastDocsFragment;
import com.mivetra.az.models.Document;
import com.mivetra.az.utilities.ObservableWebView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DocumentsTest extends AppTestBase {

    /**
     * Clicks a home menu item and waits for the given list screen to show 10 rows. Both the
     * last-updates and free-access screens find their list under the free-access list id, so one
     * helper serves both.
     */
    private ListView openList(int menuItem, Class<? extends android.support.v4.app.Fragment> screen) {
        click(screen(TABS.TAB_HOME).getView().findViewById(menuItem));
        return waitForList(TABS.TAB_HOME, screen, R.id.listViewFreeAccess, 10);
    }

    /**
     * Waits for at least one row on a release screen. The language and date screens both use the
     * language-release list id, which is why the same id works for either class.
     */
    private ListView listOf(Class<? extends android.support.v4.app.Fragment> screen) {
        return waitForList(TABS.TAB_HOME, screen, R.id.listViewLanguageRelease, 1);
    }

    private View waitForText() {
        View read = waitForScreen(TABS.TAB_HOME, DocumentReadFragment.class).getView();
        // The web view counts as ready only after its last loadDataWithBaseURL call is recorded,
        // since the text arrives asynchronously after the screen itself appears.
        waitFor("document text", () -> shadowOf((android.webkit.WebView) read.findViewById(R.id.webViewDocument)).getLastLoadDataWithBaseURL() != null);
        return read;
    }

    /** Free access, first document, its Az release: the release read screen. */
    private View openFreeRelease() {
        ListView docs = openList(R.id.home_menu_item_free_access, FreeDocsFragment.class);
        clickRow(docs, 0);
        clickRow(listOf(LanguageReleaseFragment.class), 0);
        ListView dates = listOf(DateReleaseFragment.class);
        // The first date row of a free document must show the localized "free" string in its price
        // field rather than an amount.
        assertEquals(activity.getString(R.string.free), text(row(dates, 0), R.id.textViewReleasePrice));
        clickRow(dates, 0);
        return waitForText();
    }

    @Test
    public void lastUpdatesPageAndLeadToTheReleases() {
        startApp();
        ListView docs = openList(R.id.home_menu_item_last_update, LastDocsFragment.class);
        // Each row carries its Document as the view tag, so the id is read from the model rather
        // than from the rendered text.
        assertEquals("1026", ((Document) row(docs, 0).getTag()).getDocId());
        assertTrue(text(row(docs, 2), R.id.textViewDocumentNoAndDate).endsWith("(07.03.2024)"));
        // Requesting row 9, the last of the first ten, is what the test uses to make the list
        // fetch its next page; waitForRows then expects 20 rows.
        row(docs, 9);
        waitForRows(docs, 20);

        clickRow(docs, 2);
        ListView languages = listOf(LanguageReleaseFragment.class);
        // This document has three language rows. Only the first has a release, so the "no release"
        // label is hidden there and shown on the second.
        assertEquals(3, rows(languages));
        assertEquals(View.INVISIBLE, row(languages, 0).findViewById(R.id.textViewNoRelease).getVisibility());
        assertEquals(View.VISIBLE, row(languages, 1).findViewById(R.id.textViewNoRelease).getVisibility());
        // Clicking a language without a release must not navigate, so the screen stays on
        // LanguageReleaseFragment.
        clickRow(languages, 1);
        assertTrue(screen(TABS.TAB_HOME) instanceof LanguageReleaseFragment);

        clickRow(languages, 2);
        ListView dates = listOf(DateReleaseFragment.class);
        assertEquals("14.03.2024", text(row(dates, 0), R.id.textViewDateReleaseDate));
        clickRow(dates, 0);
        // The third language does have a release, and its first date opens the read screen with
        // that release's text.
        assertTrue(shadowOf((android.webkit.WebView) waitForText().findViewById(R.id.webViewDocument)).getLastLoadDataWithBaseURL().data.contains("On national parks"));
    }

    @Test
    public void freeAccessListsFreeDocumentsOnTwoPages() {
        startApp();
        ListView docs = openList(R.id.home_menu_item_free_access, FreeDocsFragment.class);
        for (int i = 0; i < 10; i++) {
            // Every row on the first page of free access must have a free flag of "1".
            assertEquals("1", ((Document) row(docs, i).getTag()).getFreeFlag());
        }
        waitForRows(docs, 13);
        // Keeps requesting the current last row until the list drops its loading footer, which
        // marks the last page. That gives 13 rows, ten from the first page and three from the
        // second.
        waitFor("no more pages", () -> {
            row(docs, rows(docs) - 1);
            return docs.getFooterViewsCount() == 0;
        });
        assertEquals(13, rows(docs));
    }

    @Test
    public void readingShowsTheTextAndSavesSendsAndScrollsUp() throws Exception {
        startApp();
        View read = openFreeRelease();
        ObservableWebView webView = (ObservableWebView) read.findViewById(R.id.webViewDocument);
        // The second check covers a line with a non-ASCII letter, a '#' and a '%', so encoding or
        // escaping of the loaded HTML would break it.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("On the agreement on social security"));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Maddə #2: iş stajının 100%-i"));
        assertEquals("15 Apr 2024", text(read, R.id.textViewDocumentModifiedDate));

        View bar = activity.getSupportActionBar().getCustomView();
        // The first save confirms success. Saving the same release again must show the "already
        // saved" alert instead of storing a duplicate.
        click(bar.findViewById(R.id.imageViewSave));
        clickButton(waitForAlert(activity.getString(R.string.saved_success)), AlertDialog.BUTTON_POSITIVE);
        click(bar.findViewById(R.id.imageViewSave));
        waitForAlert(activity.getString(R.string.document_already_saved));

        // The email button starts a chooser, and the wrapped send intent is read from the
        // chooser's EXTRA_INTENT.
        click(bar.findViewById(R.id.imageViewEmail));
        waitFor("send chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream URI must use the content scheme. Its last path segment is taken as the name
        // of the file in the external cache directory, and that file must contain the document
        // text.
        File file = new File(activity.getExternalCacheDir(), stream.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("On the agreement on social security"));

        View scrollUp = read.findViewById(R.id.imageViewScrollUp);
        // Scrolling down to 2000 pixels shows the scroll-up button. Clicking it must return the
        // view to the top and hide the button again.
        webView.scrollTo(0, 2000);
        assertEquals(View.VISIBLE, scrollUp.getVisibility());
        click(scrollUp);
        assertEquals(0, webView.getScrollY());
        assertEquals(View.INVISIBLE, scrollUp.getVisibility());
    }

    @Test
    public void releaseScreensAndTheTextComeBackWhenTheActivityIsRecreated() {
        startApp();
        clickRow(openList(R.id.home_menu_item_free_access, FreeDocsFragment.class), 0);
        listOf(LanguageReleaseFragment.class);
        // The activity is recreated after the language list, the date list and the read screen in
        // turn. Each screen must come back able to go on to the next step, and the last must still
        // show its text.
        recreate();
        clickRow(listOf(LanguageReleaseFragment.class), 0);
        listOf(DateReleaseFragment.class);
        recreate();
        clickRow(listOf(DateReleaseFragment.class), 0);
        waitForText();
        recreate();
        assertTrue(shadowOf((android.webkit.WebView) waitForText().findViewById(R.id.webViewDocument)).getLastLoadDataWithBaseURL().data.contains("On the agreement on social security"));
    }
}
