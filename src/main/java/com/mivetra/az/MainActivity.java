/*
 * Hosts four tabs in a FragmentTabHost and owns the custom action bar, whose title and icon items
 * other classes switch through changeTitle, showMenu and hideAllMenu. Each tab shows a container
 * fragment registered under its tag. The back key asks the current tab's container to pop, and the
 * activity finishes when nothing was popped. Orientation comes from a boolean resource: portrait
 * keeps the tab strip, otherwise the strip is hidden and landscape is forced. The load methods
 * swap fragments directly in the tab content area, either adding the change to the back stack or
 * clearing the stack first.
 */
package com.mivetra.az;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivetra.az.fragments.AccountContainerFragment;
import com.mivetra.az.fragments.BaseContainerFragment;
import com.mivetra.az.fragments.HomeContainerFragment;
import com.mivetra.az.fragments.HomeFragment;
import com.mivetra.az.fragments.OnlinePaymentWebViewFragment;
import com.mivetra.az.fragments.SavedDocsContainerFragment;
import com.mivetra.az.fragments.SearchContainerFragment;
import com.mivetra.az.fragments.SearchResultFragment;
import com.mivetra.az.models.OnlineTransaction;
import com.mivetra.az.models.Search;
import com.mivetra.az.utilities.Constants;

public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost mTabHost;
    /**
     * Assigned inside the setup call in onCreate; the load methods and loadHomeFragment rely on
     * it, so they must be called after onCreate.
     */
    private FragmentManager fragmentManager;
    /**
     * Replaced by every load method and used only within that call.
     */
    private FragmentTransaction fragmentTransaction;
    private Menu menu;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens, so the
        // tab layout is not squeezed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getSupportActionBar().show();
        // Only the custom view is shown, so the standard title is hidden. The custom layout
        // supplies the title TextView and the icon ImageViews that changeTitle and showMenu look
        // up later.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        Drawable customActionBarDrawable = null;
        // Context.getDrawable(int) exists only from Lollipop, so older releases use
        // Resources.getDrawable; the NewApi suppression covers this guarded call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            customActionBarDrawable = getResources().getDrawable(R.drawable.action_bar_drawable);
        } else {
            customActionBarDrawable = this.getDrawable(R.drawable.action_bar_drawable);
        }
        getSupportActionBar().setBackgroundDrawable(customActionBarDrawable);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        // The assignment inside the argument stores the support fragment manager for the load
        // methods.
        mTabHost.setup(this, fragmentManager = getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setStripEnabled(false);

        // The order of addTab fixes the tab indices at home 0, saved documents 1, account 2 and
        // search 3; changeToTab relies on 2 being the account tab. Adding the first tab makes it
        // current, which reaches onTabChanged and sets the home title.
        mTabHost.addTab(createTab(TABS.TAB_HOME, getString(R.string.home_tab_title), R.drawable.ic_action_home),
                HomeContainerFragment.class, null);
        mTabHost.addTab(createTab(TABS.TAB_SAVED_DOC, getString(R.string.saved_doc_tab_title), R.drawable.ic_action_document),
                SavedDocsContainerFragment.class, null);
        mTabHost.addTab(createTab(TABS.TAB_ACCOUNT, getString(R.string.account_tab_title), R.drawable.ic_action_account),
                AccountContainerFragment.class, null);
        mTabHost.addTab(createTab(TABS.TAB_SEARCH, getString(R.string.search_tab_title), R.drawable.ic_action_search),
                SearchContainerFragment.class, null);

        // When portrait_only is false, the tab strip is hidden and landscape is forced, so
        // navigation there depends on changeToTab and the load methods.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            findViewById(android.R.id.tabs).setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private TabHost.TabSpec createTab(String tag, String title, int drawable) {
        // Each tab gets its own inflated indicator view holding its title and icon.
        View tab = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab, null);
        ((TextView) tab.findViewById(R.id.tab_text)).setText(title);
        ((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(drawable);
        return mTabHost.newTabSpec(tag).setIndicator(tab);
    }

    @Override
    public void onTabChanged(String tabId) {
        String tabTitle = "";
        switch (tabId) {
            case TABS.TAB_HOME:
                tabTitle = getString(R.string.home_tab_title);
                showMenu(Constants.MENU_ITEM_SAVE, false, null);
                showMenu(Constants.MENU_ITEM_EMAIL, false, null);
                showMenu(Constants.MENU_ITEM_ACCOUNT, false, null);
                break;
            case TABS.TAB_SAVED_DOC:
                tabTitle = getString(R.string.saved_doc_tab_title);
                showMenu(Constants.MENU_ITEM_SETTINGS, false, null);
                showMenu(Constants.MENU_ITEM_SAVE, false, null);
                showMenu(Constants.MENU_ITEM_EMAIL, false, null);
                showMenu(Constants.MENU_ITEM_ACCOUNT, false, null);
                break;
            case TABS.TAB_ACCOUNT:
                tabTitle = getString(R.string.account_tab_title);
                showMenu(Constants.MENU_ITEM_SETTINGS, false, null);
                showMenu(Constants.MENU_ITEM_SAVE, false, null);
                showMenu(Constants.MENU_ITEM_EMAIL, false, null);
                showMenu(Constants.MENU_ITEM_ACCOUNT, false, null);
                break;
            case TABS.TAB_SEARCH:
                tabTitle = getString(R.string.search_tab_title);
                showMenu(Constants.MENU_ITEM_SETTINGS, false, null);
                showMenu(Constants.MENU_ITEM_SAVE, false, null);
                showMenu(Constants.MENU_ITEM_EMAIL, false, null);
                showMenu(Constants.MENU_ITEM_ACCOUNT, false, null);
                break;
        }
        changeTitle(tabTitle);
    }

    public void changeTitle(String title) {
        // The title TextView lives in the custom action bar view set in onCreate.
        View view = getSupportActionBar().getCustomView();
        ((TextView) view.findViewById(R.id.title)).setText(title);
    }

    @Override
    public void onBackPressed() {
        // The current tab's container is found under the same tag as its tab. popFragment
        // returning false, or a tag matching no branch, leaves isPopFragment false and the
        // activity finishes.
        boolean isPopFragment = false;
        String currentTabTag = mTabHost.getCurrentTabTag();
        if (currentTabTag.equals(TABS.TAB_HOME)) {
            isPopFragment = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TABS.TAB_HOME)).popFragment();
        } else if (currentTabTag.equals(TABS.TAB_SAVED_DOC)) {
            isPopFragment = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TABS.TAB_SAVED_DOC)).popFragment();
        } else if (currentTabTag.equals(TABS.TAB_ACCOUNT)) {
            isPopFragment = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TABS.TAB_ACCOUNT)).popFragment();
        } else if (currentTabTag.equals(TABS.TAB_SEARCH)) {
            isPopFragment = ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TABS.TAB_SEARCH)).popFragment();
        }
        if (!isPopFragment) {
            finish();
        }
    }

    public void changeToTab(int tabIndex) {
        // For the account index, a home layout is inflated only to check which variant is in use.
        // If it contains linearLayoutHomeTablet, a login dialog opens instead of switching tabs;
        // any other index switches directly.
        if (tabIndex == 2) {
            View v = getLayoutInflater().inflate(R.layout.home_fragment_view, null);
            if (v.findViewById(R.id.linearLayoutHomeTablet) != null) {
                showLoginDialog();
            } else {
                mTabHost.setCurrentTab(tabIndex);
            }
        } else {
            mTabHost.setCurrentTab(tabIndex);
        }
    }

    private void showLoginDialog() {
        // Same 500 dp square login dialog as in AccountManager, but with a null AccountManager, so
        // a successful login only stores the user and closes the dialog.
        View view = getLayoutInflater().inflate(R.layout.aboutlayout, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
        Dialog d = adb.setView(view).create();
        int dpValue = 500;
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (dpValue * density);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
        d.getWindow().setLayout(size, size);
        LoginManager loginManager = new LoginManager(MainActivity.this, d, null);
        loginManager.onCreateView(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void hideAllMenu() {
        // Hides all four action-bar icons without clearing their click listeners.
        View view = getSupportActionBar().getCustomView();
        ((ImageView) view.findViewById(R.id.imageViewAccount)).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.imageViewSettings)).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.imageViewSave)).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.imageViewEmail)).setVisibility(View.GONE);
    }

    public void showMenu(int id, boolean show, View.OnClickListener onClickListener) {
        // id must be one of the four MENU_ITEM constants so that an icon is found. Hiding also
        // clears the listener, so a hidden icon keeps no handler from an earlier screen.
        View view = getSupportActionBar().getCustomView();
        ImageView imageViewMenuItem = null;
        switch (id) {
            case Constants.MENU_ITEM_ACCOUNT:
                imageViewMenuItem = (ImageView) view.findViewById(R.id.imageViewAccount);
                break;
            case Constants.MENU_ITEM_SETTINGS:
                imageViewMenuItem = (ImageView) view.findViewById(R.id.imageViewSettings);
                break;
            case Constants.MENU_ITEM_SAVE:
                imageViewMenuItem = (ImageView) view.findViewById(R.id.imageViewSave);
                break;
            case Constants.MENU_ITEM_EMAIL:
                imageViewMenuItem = (ImageView) view.findViewById(R.id.imageViewEmail);
                break;
        }
        if (show) {
            imageViewMenuItem.setVisibility(View.VISIBLE);
            imageViewMenuItem.setOnClickListener(onClickListener);
        } else {
            imageViewMenuItem.setVisibility(View.GONE);
            imageViewMenuItem.setOnClickListener(null);
        }
    }

    /**
     * Each tag names both a tab and the fragment that FragmentTabHost registers for it, which is
     * how onBackPressed and loadHomeFragment find the containers.
     */
    interface TABS {
        String TAB_HOME = "tab_home";
        String TAB_SAVED_DOC = "tab_saved_doc";
        String TAB_ACCOUNT = "tab_account";
        String TAB_SEARCH = "tab_search";
    }

    public void onClick(View view) {
    }

    public void loadFragment(Class mclass, boolean clearStack) {
        // With clearStack, every back-stack entry is popped before the replacement is committed;
        // otherwise the replacement is added to the back stack so back returns to the previous
        // fragment. The class is created by reflection and needs a public no-argument constructor.
        // If creation fails, the exception is only printed and the transaction is never committed.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (clearStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentTransaction.addToBackStack(null);
        }
        try {
            fragmentTransaction.replace(R.id.realtabcontent, (Fragment) mclass.newInstance()).commit();

        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void loadFragmentSearchResult(Search search, boolean clearStack) {
        // Same back-stack rule as loadFragment, but the result fragment is built directly from the
        // given search.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (clearStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.replace(R.id.realtabcontent, new SearchResultFragment(search)).commit();
    }

    public void loadFragmentOnlinePayment(OnlineTransaction onlineTransaction, boolean clearStack) {
        // Same back-stack rule as loadFragment, with the web-view fragment built from the given
        // online transaction.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (clearStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.replace(R.id.realtabcontent, new OnlinePaymentWebViewFragment(onlineTransaction)).commit();
    }

    public void popBack() {
        // Pops only the top back-stack entry; the pop is enqueued by the fragment manager rather
        // than run at once.
        fragmentManager.popBackStack();
    }

    public void loadHomeFragment() {
        // Clears the whole back stack, then asks the home container, found by its tab tag, to show
        // a fresh HomeFragment, passing false. The home container must already exist under that
        // tag.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((BaseContainerFragment) fragmentManager.findFragmentByTag(TABS.TAB_HOME)).replaceFragment(new HomeFragment(), false);
    }
}
