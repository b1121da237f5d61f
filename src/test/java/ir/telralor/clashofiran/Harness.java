/*
 * Base for the Robolectric tests, with per-test setup and teardown plus helpers that click, select
 * drawer items, and read toasts and dialogs. Volley answers come from background threads and reach
 * the app only through the main looper, so every waiting helper idles that looper in a loop. click
 * and select idle it once, so work posted by the click runs before the next check.
 */
package ir.telralor.clashofiran;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

/** Starts the backend stand-in for each test, points the app at it, and resets the app's static state. */
public abstract class Harness {
    protected BackendStandIn backend;

    /**
     * Static flags and counters live for the whole JVM, so each is reset here; otherwise one
     * test's update flags or registration would carry into the next. initStorageDirs sets appDir
     * afresh for the new environment.
     */
    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn();
        backend.pointJvmHere();
        AppState.registered = false;
        AppState.termsAccepted = false;
        AppState.setCurrentScreen(null);
        ClashUtils.firstUpdateAvailable = false;
        ClashUtils.secondUpdateAvailable = false;
        ClashUtils.newVersionAvailable = false;
        ClashUtils.onlineCountServer1 = 0;
        ClashUtils.onlineCountServer2 = 0;
        ClashUtils.initStorageDirs();
    }

    @After
    public void stopBackend() throws Exception {
        // Lets answers still under way arrive before the backend shuts.
        settle(300);
        backend.close();
    }

    /** Runs the main looper until the condition holds: the backend's answers arrive from Volley's threads. */
    public static void await(BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 s, idling the main looper before each check so answers
        // posted by Volley are handled. Past the limit the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for that much real time, so that answers under way arrive. */
    public static void settle(long millis) {
        // Uses await with a clock condition, so posted work keeps running during the wait instead
        // of the thread only sleeping.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** MainActivity as a returning user starts it, with its startup answers in. */
    MainActivity startMain() {
        // Sets the backend's announce flag to false before start; the version text being filled in
        // marks that the startup answers have arrived.
        backend.setData("announce", "false");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.textVersionInfo);
        await(() -> version.getText().length() > 0);
        return activity;
    }

    static void select(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview_drawer);
        // Clicks through the adapter's view for that row, as a user tap would, then idles the main
        // looper so the posted work runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Casts the latest dialog, so it fails with ClassCastException when the latest dialog is of
     * another type.
     */
    static com.orhanobut.dialogplus.a sheet() {
        return (com.orhanobut.dialogplus.a) ShadowDialog.getLatestDialog();
    }

    static void yes() {
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertText() {
        // Null when no alert has been shown yet; otherwise the latest alert's message.
        return alert() == null ? null : shadowOf(alert()).getMessage().toString();
    }

    static Intent started() {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String text(int resId, Object... args) {
        // Without arguments the plain string is returned, so format characters in it are left as
        // they are.
        return args.length == 0 ? app().getString(resId) : app().getString(resId, args);
    }

    static Activity activityOf(View view) {
        return (Activity) view.getContext();
    }
}
