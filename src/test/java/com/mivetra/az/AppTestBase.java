package com.mivetra.az;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetra.az.fragments.BaseContainerFragment;
import com.mivetra.az.utilities.AppController;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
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

    protected static AlertDialog waitForAlert(String message) {
        waitFor("alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        click(dialog.getButton(which));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers straight at the stand-in server, as the registration screen's request does. */
    protected static void register(String name, String email, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + "/register").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("Webuser%5BEmail%5D=" + URLEncoder.encode(email, "UTF-8")
                    + "&Webuser%5BName%5D=" + URLEncoder.encode(name, "UTF-8")
                    + "&Webuser%5BPass%5D=" + password + "&Webuser%5BPass2%5D=" + password).getBytes("UTF-8"));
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
        View login = waitForScreen(MainActivity.TABS.TAB_ACCOUNT, com.mivetra.az.fragments.LoginFragment.class).getView();
        ((TextView) login.findViewById(R.id.editTextEmailAddress)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("secret");
        click(login.findViewById(R.id.buttonLogin));
        waitForScreen(MainActivity.TABS.TAB_ACCOUNT, com.mivetra.az.fragments.AccountFragment.class);
        return email;
    }
}
