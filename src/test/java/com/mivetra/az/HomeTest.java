/*
 * Checks the main activity's shell: the action bar title, the home menu, the four tab indicators
 * and the fragment each tab shows. It also covers how back presses move through the home tab's
 * screen stack, the About and Contact items on the home menu, and switching the app language from
 * the settings screen. Every test starts the app first and then reads views directly from the
 * activity or from the current fragment of a tab.
 */
package com.mivetra.az;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.mivetra.az.MainActivity.TABS;
import com.mivetra.az.fragments.AboutUsFragment;
import com.mivetra.az.fragments.FragmentLanguage;
import com.mivetra.az.fragments.HomeFragment;
import com.mivetra.az.fragments.LanguageReleaseFragment;
import com.mivetra.az.fragments.LastDocsFragment;
import com.mivetra.az.fragments.LoginFragment;
import com.mivetra.az.fragments.SavedDocsFragment;
import com.mivetra.az.fragments.SearchFragment;

import org.junit.Test;

import java.util.Locale;

public class HomeTest extends AppTestBase {

    @Test
    public void startShowsHomeMenuAndFourTabs() {
        startApp();
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("Home", text(bar, R.id.title));
        View home = screen(TABS.TAB_HOME).getView();
        assertTrue(screen(TABS.TAB_HOME) instanceof HomeFragment);
        assertEquals("News", text(home, R.id.home_menu_item_news));
        assertNotNull(home.findViewById(R.id.adView));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.imageViewSettings).getVisibility());

        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        int[] titles = {R.string.home_tab_title, R.string.saved_doc_tab_title, R.string.account_tab_title, R.string.search_tab_title};
        String[] tags = {TABS.TAB_HOME, TABS.TAB_SAVED_DOC, TABS.TAB_ACCOUNT, TABS.TAB_SEARCH};
        for (int i = 0; i < titles.length; i++) {
            View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getIndicatorAsView();
            assertEquals(activity.getString(titles[i]), text(indicator, R.id.tab_text));
        }
        tabHost.setCurrentTabByTag(TABS.TAB_SAVED_DOC);
        assertTrue(screen(TABS.TAB_SAVED_DOC) instanceof SavedDocsFragment);
        tabHost.setCurrentTabByTag(TABS.TAB_ACCOUNT);
        assertTrue(screen(TABS.TAB_ACCOUNT) instanceof LoginFragment);
        tabHost.setCurrentTabByTag(TABS.TAB_SEARCH);
        assertTrue(screen(TABS.TAB_SEARCH) instanceof SearchFragment);
        // Switching tabs does not add back-stack entries, so one back press from the search tab
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsTheTabsScreensOneByOne() {
        startApp();
        click(screen(TABS.TAB_HOME).getView().findViewById(R.id.home_menu_item_last_update));
        // Last updates, then the first document, then its language releases, which is three rows
        // deep. Each back press pops one screen until the home menu is left, and only the next
        // press finishes the activity.
        ListView list = waitForList(TABS.TAB_HOME, LastDocsFragment.class, R.id.listViewFreeAccess, 1);
        clickRow(list, 0);
        waitForList(TABS.TAB_HOME, LanguageReleaseFragment.class, R.id.listViewLanguageRelease, 3);

        activity.onBackPressed();
        assertTrue(screen(TABS.TAB_HOME) instanceof LastDocsFragment);
        activity.onBackPressed();
        assertTrue(screen(TABS.TAB_HOME) instanceof HomeFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutUsShowsTheAboutText() {
        startApp();
        click(screen(TABS.TAB_HOME).getView().findViewById(R.id.home_menu_item_about_us));
        View about = waitForScreen(TABS.TAB_HOME, AboutUsFragment.class).getView();
        assertEquals(activity.getString(R.string.about_us_text), text(about, R.id.textViewAboutUs));
    }

    @Test
    public void contactUsOpensTheEmailChooser() {
        startApp();
        click(screen(TABS.TAB_HOME).getView().findViewById(R.id.home_menu_item_contact_us));
        // Contact Us starts the chooser at once, with no wait, wrapping an ACTION_SEND intent.
        // That intent has one recipient, the address resource, and a subject taken from the
        // subject resource.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.email_address)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void choosingRussianShowsTheHomeScreenInRussian() {
        // Choosing a language changes the JVM default locale. The finally block restores it so
        // that later tests in the same run still see the original language.
        Locale before = Locale.getDefault();
        try {
            startApp();
            FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
            // The search tab is visited before the language change so that its fragment already
            // exists. The spinner check at the end then shows that existing tab screens are
            // rebuilt in the new language too.
            tabHost.setCurrentTabByTag(TABS.TAB_SEARCH);
            waitForScreen(TABS.TAB_SEARCH, SearchFragment.class);
            tabHost.setCurrentTabByTag(TABS.TAB_HOME);
            waitForScreen(TABS.TAB_HOME, HomeFragment.class);
            click(activity.getSupportActionBar().getCustomView().findViewById(R.id.imageViewSettings));
            ListView languages = (ListView) waitForScreen(TABS.TAB_HOME, FragmentLanguage.class).getView().findViewById(R.id.listViewLanguage);
            // Row 1 of the language list is Russian. After it is chosen the home menu comes back,
            // with the locale, the menu text, the bar title and the saved preference all switched
            // to "ru".
            clickRow(languages, 1);

            View home = waitForScreen(TABS.TAB_HOME, HomeFragment.class).getView();
            assertEquals("ru", Locale.getDefault().getLanguage());
            assertEquals("Новости", text(home, R.id.home_menu_item_news));
            assertEquals("Главная", text(activity.getSupportActionBar().getCustomView(), R.id.title));
            assertEquals("ru", android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString(com.mivetra.az.utilities.Constants.PREF_LANGUAGE_KEY, null));

            tabHost.setCurrentTabByTag(TABS.TAB_SEARCH);
            View search = waitForScreen(TABS.TAB_SEARCH, SearchFragment.class).getView();
            assertEquals("Не действует", ((Spinner) search.findViewById(R.id.spinnerDocumentStatus)).getAdapter().getItem(0));
        } finally {
            Locale.setDefault(before);
        }
    }
}
