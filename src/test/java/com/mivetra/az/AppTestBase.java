package com.mivetra.az;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivetra.az.fragments.BaseContainerFragment;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.AppController;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Starts the stand-in server once for the test JVM, and the app as the host does: MainActivity
 * from the manifest. Volley answers arrive on the main looper, so the helpers idle it while they
 * wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final int PORT = 18765;
    static StandInServer server;
    private static int userCount;

    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(PORT);
        }
    }

    @After
    public void stopRequestQueue() {
        AppController.getInstance().getRequestQueue().stop();
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Makes the activity anew from its saved state, as the host does on a rotation. */
    protected void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The screen on top of a tab. */
    protected Fragment screen(String tab) {
        idle();
        BaseContainerFragment container = (BaseContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(tab);
        return container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    protected <T extends Fragment> T waitForScreen(String tab, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen(tab)));
        return type.cast(screen(tab));
    }

    /** Waits for a screen whose list holds at least the given number of rows. */
    protected ListView waitForList(String tab, Class<? extends Fragment> type, int listId, int count) {
        ListView list = (ListView) waitForScreen(tab, type).getView().findViewById(listId);
        waitForRows(list, count);
        return list;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Waits until a list holds at least the given number of rows, loading view left out. */
    protected static void waitForRows(ListView list, int count) {
        waitFor(count + " rows", () -> rows(list) >= count);
    }

    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The row view that the list's adapter makes, as the list does when the row shows. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits until an alert with the message shows, and returns the newest such. */
    protected static AlertDialog waitForAlert(String message) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("alert " + message, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Stored as the read screen stores it; the saved date keeps whole seconds. */
    protected void save(String id, String docId, String docName, String date) throws InterruptedException {
        Release release = new Gson().fromJson("{\"ID\":\"" + id + "\",\"ReleaseDate\":\"" + date + "\",\"freeFLAG\":true,\"LangID\":\"Az\","
                + "\"docId\":\"" + docId + "\",\"docName\":\"" + docName + "\",\"document\":{\"DocID\":\"" + docId + "\",\"DocInfo\":\"" + docName + "\"},"
                + "\"documentContent\":{\"ReleaseDate\":\"" + date + "\",\"content\":\"<p>saved " + docName + "</p>\"}}", Release.class);
        AppData.addRelease(activity, release);
        Thread.sleep(1100);
    }

    /** Delete from a saved list's long-press menu, as the host delivers the chosen item. */
    protected void delete(ListView list, int position) {
        View row = row(list, position);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.listViewFreeAccess) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        });
        idle();
    }

    /** The balance alert for a user registered today: the free period of the stand-in's data is 14 days. */
    protected static String balanceText(String amount) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String today = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 14);
        return "Balance: " + amount + "\nLast active date: " + today + "\nLast free date: " + format.format(calendar.getTime());
    }

    /** Registers straight at the stand-in server, as the registration screen's request does. */
    protected static void register(String name, String email, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + "/register").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("Webuser%5BEmail%5D=" + URLEncoder.encode(email, "UTF-8")
                    + "&Webuser%5BName%5D=" + URLEncoder.encode(name, "UTF-8")
                    + "&Webuser%5BPass%5D=" + URLEncoder.encode(password, "UTF-8") + "&Webuser%5BPass2%5D=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
            String answer = new String(connection.getInputStream().readAllBytes(), "UTF-8");
            if (!answer.contains("InfoText")) {
                fail(answer);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account on the stand-in server, logged in through the account tab's login screen. */
    protected String registerAndLogin() {
        String email = "user" + (++userCount) + "-" + System.nanoTime() + "@mail.az";
        register("Test User", email, "secret");
        activity.changeToTab(2);
        idle();
        logIn(email, "secret");
        return email;
    }

    /** Logs in on the account tab's login screen and waits for the account screen. */
    protected void logIn(String email, String password) {
        View login = waitForScreen(MainActivity.TABS.TAB_ACCOUNT, com.mivetra.az.fragments.LoginFragment.class).getView();
        type(login, R.id.editTextEmailAddress, email);
        type(login, R.id.editTextPassword, password);
        click(login.findViewById(R.id.buttonLogin));
        waitForScreen(MainActivity.TABS.TAB_ACCOUNT, com.mivetra.az.fragments.AccountFragment.class);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Types the registration form's four fields. */
    protected static void fillRegistration(View form, String name, String email, String password, String repeat) {
        type(form, R.id.editTextName, name);
        type(form, R.id.editTextEmailAddress, email);
        type(form, R.id.editTextPassword, password);
        type(form, R.id.editTextPasswordRepeat, repeat);
    }
}
