/*
 * Drives the search tab under Robolectric: each test opens the form with openSearch, fills it,
 * submits it with search and reads the result list, whose rows carry their Document as the view
 * tag. openSearch must run first, because it starts the app, switches to the search tab and waits
 * until the loading dialog for categories and classes has closed. The tests then move between the
 * form, the results and the release screens with back presses.
 */
package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.fragments.LanguageReleaseFragment;
import com.mivetra.az.fragments.SearchFragment;
import com.mivetra.az.fragments.SearchResultFragment;
import com.mivetra.az.models.Document;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestBase {

    private View openSearch() {
        startApp();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(TABS.TAB_SEARCH);
        View form = waitForScreen(TABS.TAB_SEARCH, SearchFragment.class).getView();
        // The category dialog opened later lists what this load brought, so the form is returned
        // only once the latest dialog is a progress dialog that is no longer showing.
        waitFor("categories and classes", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    private ListView search(View form) {
        // Submitting replaces the form with a SearchResultFragment on the same tab, so the list is
        // looked up only after that fragment is the tab's screen.
        click(form.findViewById(R.id.buttonSearch));
        return (ListView) waitForScreen(TABS.TAB_SEARCH, SearchResultFragment.class).getView().findViewById(R.id.listViewFreeAccess);
    }

    private static void pickDate(int year, int month, int day) {
        // Reads whichever dialog opened last, so the caller must have just opened a date picker.
        // The month is zero-based as in DatePickerDialog, so 0 is January and 11 is December.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(Dialog.BUTTON_POSITIVE));
    }

    @Test
    public void searchByTitleStatusCategoryAndDatesThenReset() {
        View form = openSearch();
        Spinner status = (Spinner) form.findViewById(R.id.spinnerDocumentStatus);
        assertEquals(3, status.getAdapter().getCount());
        assertEquals(3, status.getSelectedItemPosition());

        ((EditText) form.findViewById(R.id.editTextSearch)).setText("tax");
        status.setSelection(2);
        click(form.findViewById(R.id.linearLayoutSelectCategories));
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        // This passes only if the categories loaded while openSearch waited; item 0 is then picked
        // and confirmed.
        assertEquals("Laws", categories.getListView().getAdapter().getItem(0).toString());
        shadowOf(categories).clickOnItem(0);
        clickButton(categories, AlertDialog.BUTTON_POSITIVE);
        EditText dates = (EditText) form.findViewById(R.id.editTextDocDate);
        // Focusing the date field opens the picker here, and pickDate reads the latest dialog, so
        // the idle step has to let that dialog appear first.
        dates.requestFocus();
        idle();
        // Two picks fill one field: the first gives the start day and the second the end, shown as
        // "01-01-2023 / 31-12-2023" in day-month-year order.
        pickDate(2023, 0, 1);
        pickDate(2023, 11, 31);
        assertEquals("01-01-2023 / 31-12-2023", dates.getText().toString());

        ListView results = search(form);
        // The title word "tax", the chosen status, the category and the 2023 range together leave
        // the single document 1003.
        waitForRows(results, 1);
        assertEquals(1, rows(results));
        assertEquals("1003", ((Document) row(results, 0).getTag()).getDocId());
        clickRow(results, 0);
        // Opening a result lists its language releases, three for this document.
        waitForList(TABS.TAB_SEARCH, LanguageReleaseFragment.class, R.id.listViewLanguageRelease, 3);

        // Two back presses return from the releases screen through the results to the form, whose
        // reset is checked next.
        activity.onBackPressed();
        activity.onBackPressed();
        View again = waitForScreen(TABS.TAB_SEARCH, SearchFragment.class).getView();
        click(again.findViewById(R.id.buttonReset));
        assertEquals("", ((EditText) again.findViewById(R.id.editTextSearch)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.editTextDocDate)).getText().toString());
        // The reset puts the status back to the position it held when the form first opened.
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerDocumentStatus)).getSelectedItemPosition());
    }

    @Test
    public void wordsInTheTextAreFoundOnlyWhenSearchingTheText() {
        View form = openSearch();
        ((EditText) form.findViewById(R.id.editTextSearch)).setText("reading rooms");
        // By default the words are matched against titles, and no title contains "reading rooms".
        ListView inTitle = search(form);
        // An empty list gives no rows to wait for, so the visible no-result view marks that the
        // answer has arrived. Checking the row count at once could pass before loading.
        waitFor("no result", () -> screen(TABS.TAB_SEARCH).getView().findViewById(R.id.textViewNoResult).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(inTitle));

        // One back press leaves the results for the form, which still holds the typed words, so
        // they are not typed again.
        activity.onBackPressed();
        View again = waitForScreen(TABS.TAB_SEARCH, SearchFragment.class).getView();
        ((RadioButton) again.findViewById(R.id.radioButtonInText)).setChecked(true);
        // With the in-text option checked, the same words match the release text of document 1001.
        ListView inText = search(again);
        waitForRows(inText, 1);
        assertEquals("1001", ((Document) row(inText, 0).getTag()).getDocId());
    }

    @Test
    public void searchResultsLoadTheirNextPage() {
        // The search is sent with an empty form, so every document qualifies and the first page
        // fills ten rows.
        ListView results = search(openSearch());
        waitForRows(results, 10);
        // Building the view for row 9, the last of ten, is where the paging adapter asks for page
        // 2; the list then grows to 20 rows.
        row(results, 9);
        waitForRows(results, 20);
        // The loading footer stays only while more pages may follow, so it shows that the app
        // still expects another page.
        assertTrue(results.getFooterViewsCount() > 0);
    }
}
