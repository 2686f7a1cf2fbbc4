package com.mivetra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.mivetra.az.fragments.HomeFragment;
import com.mivetra.az.fragments.LoginFragment;
import com.mivetra.az.fragments.SavedDocsFragment;
import com.mivetra.az.fragments.SearchFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsHomeMenuAndFourTabs() {
        startApp();
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals("Home", text(bar, R.id.title));
        View home = screen(MainActivity.TABS.TAB_HOME).getView();
        assertTrue(screen(MainActivity.TABS.TAB_HOME) instanceof HomeFragment);
        assertEquals(activity.getString(R.string.news), text(home, R.id.home_menu_item_news));
        assertNotNull(home.findViewById(R.id.adView));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.imageViewSettings).getVisibility());

        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(MainActivity.TABS.TAB_SAVED_DOC);
        assertTrue(screen(MainActivity.TABS.TAB_SAVED_DOC) instanceof SavedDocsFragment);
        tabHost.setCurrentTabByTag(MainActivity.TABS.TAB_ACCOUNT);
        assertTrue(screen(MainActivity.TABS.TAB_ACCOUNT) instanceof LoginFragment);
        tabHost.setCurrentTabByTag(MainActivity.TABS.TAB_SEARCH);
        assertTrue(screen(MainActivity.TABS.TAB_SEARCH) instanceof SearchFragment);

        tabHost.setCurrentTabByTag(MainActivity.TABS.TAB_HOME);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
