/*
 * Covers the saved-documents tab: listing saved releases, filtering them by text, opening one, and
 * deleting one. A test stores releases with save, opens the tab, and checks the list rows, the "no
 * result" label and the stored release list in AppData. Opening a saved release shows its locally
 * stored text and then offers the newer release, which leads to that document's language list.
 */
package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.fragments.DocumentReadFragment;
import com.mivetra.az.fragments.LanguageReleaseFragment;
import com.mivetra.az.fragments.SavedDocsFragment;
import com.mivetra.az.utilities.AppData;

import org.junit.Test;

public class SavedDocsTest extends AppTestBase {

    private ListView openSavedTab() {
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(TABS.TAB_SAVED_DOC);
        return (ListView) waitForScreen(TABS.TAB_SAVED_DOC, SavedDocsFragment.class).getView().findViewById(R.id.listViewFreeAccess);
    }

    @Test
    public void savedReleasesListFilterOpenAndDelete() throws Exception {
        startApp();
        // Two releases are stored before the tab opens. The one saved second is listed first, and
        // with rows present the "no result" label is gone.
        save("148", "1018", "On occupational safety in construction", "16.11.2023");
        save("166", "1024", "On national parks", "07.03.2024");
        ListView list = openSavedTab();
        View saved = screen(TABS.TAB_SAVED_DOC).getView();
        assertEquals(2, rows(list));
        assertEquals("On national parks", text(row(list, 0), R.id.textViewDocumentInfo));
        assertEquals(View.GONE, saved.findViewById(R.id.textViewNoResult).getVisibility());

        ((EditText) saved.findViewById(R.id.editTextSearchSaved)).setText("OCCUPATIONAL");
        waitFor("filtered list", () -> rows(list) == 1);
        // The row's date line ends with the release language in parentheses.
        assertEquals("16.11.2023 (Az)", text(row(list, 0), R.id.textViewDocumentNoAndDate));

        clickRow(list, 0);
        WebView webView = (WebView) waitForScreen(TABS.TAB_SAVED_DOC, DocumentReadFragment.class).getView().findViewById(R.id.webViewDocument);
        // The saved text is checked before the alert. Confirming the newer release then opens that
        // document's language list, which has three rows.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("saved On occupational safety"));
        clickButton(waitForAlert(activity.getString(R.string.new_release_is_available)), AlertDialog.BUTTON_POSITIVE);
        waitForList(TABS.TAB_SAVED_DOC, LanguageReleaseFragment.class, R.id.listViewLanguageRelease, 3);

        // Two back presses return to the saved list with the filter still applied, so only one row
        // remains visible.
        activity.onBackPressed();
        activity.onBackPressed();
        ListView again = (ListView) waitForScreen(TABS.TAB_SAVED_DOC, SavedDocsFragment.class).getView().findViewById(R.id.listViewFreeAccess);
        assertEquals(1, rows(again));
        delete(again, 0);
        assertEquals(0, rows(again));
        // Deleting the filtered row removes only that release from storage, so the other one
        // remains. The empty filtered list shows the "no result" label.
        assertEquals("On national parks", AppData.getReleases(activity).get(0).getDocName());
        assertEquals(1, AppData.getReleases(activity).size());
        assertEquals(View.VISIBLE, screen(TABS.TAB_SAVED_DOC).getView().findViewById(R.id.textViewNoResult).getVisibility());
    }
}
