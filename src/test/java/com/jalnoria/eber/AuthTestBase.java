/*
 * Shared Robolectric base for the sign-in and account tests. Before each test it starts the
 * backend through StartApp, clears SessionPreferences and resets TripSession, so no session or
 * country list carries over from another test. The helpers set text and call performClick
 * directly, then wait through StartApp.idleUntil or waitForNextScreen, so a wait that gives up
 * fails the assertion. Higher-level helpers build on these, e.g. openSignIn goes from the splash
 * screen to MainActivity.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.data.model.UserDetail;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.stub.BackendStub;
import com.jalnoria.eber.stub.StartApp;
import com.jalnoria.eber.utils.SessionPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AuthTestBase {
    /**
     * Static, so it keeps counting across every test in the same JVM.
     */
    private static int phones;
    protected BackendStub backend;
    protected SessionPreferences prefs;

    @Before
    public void setUpSession() throws Exception {
        backend = StartApp.startBackend();
        prefs = SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.clear();
        TripSession.getInstance().reset();
    }

    /**
     * For example, nanoTime % 1000000 = 123456 and counter 1 give 7000000000 + 123456000 + 1 =
     * 7123456001. The highest value is 7999999999 with counter 999, so the number stays 10 digits.
     * While fewer than 1000 numbers are made, the counter in the last three digits alone keeps
     * them distinct.
     */
    protected static String newPhone() {
        return String.valueOf(7000000000L + (System.nanoTime() % 1000000) * 1000 + ++phones);
    }

    /** A user the server knows, made through the app's own API client. */
    protected static UserDetail serverUser(String phone, String password) throws Exception {
        // Alternating key and value; the loop steps by two and turns each value into a request
        // body.
        String[] kv = {"first_name", "Ann", "phone", phone, "country_phone_code", "+91",
                "password", password, "login_by", "manual", "email", "ann@example.com"};
        Map<String, RequestBody> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], ApiClient.toStringBody(kv[i + 1]));
        }
        // Runs synchronously on the test thread, so the user exists before the test goes on.
        return ApiClient.getRetrofit().create(ApiService.class).registerUser(null, map)
                .execute().body().getUserDetail();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the create, start and resume steps; a null intent starts the screen without
        // extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for `from` to open `screen` and starts it with the intent it sent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        return start(screen, nextIntent(from, screen));
    }

    /**
     * Fails if no screen starts before StartApp stops waiting, or if it is the wrong class;
     * returns the intent so tests can read its extras.
     */
    protected static Intent nextIntent(Activity from, Class<?> screen) throws Exception {
        Intent next = StartApp.waitForNextScreen(from);
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Sets the text directly without key events, so any text watchers fire once with the whole
     * string.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Null when the field has no error set.
     */
    protected static CharSequence error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        assertTrue(StartApp.idleUntil(condition));
    }

    /** Waits until a dialog holding viewId shows. */
    protected static Dialog waitForDialog(int viewId) throws Exception {
        // Requires the latest dialog to be showing and to hold viewId, so an earlier or different
        // dialog is not taken by mistake.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected static void tapDialog(int buttonId) throws Exception {
        waitForDialog(buttonId).findViewById(buttonId).performClick();
    }

    protected static MainActivity openSignIn() throws Exception {
        MainActivity main = follow(start(SplashScreenActivity.class, null), MainActivity.class);
        // Waits until the country code is filled in, so tests that type or pick a country start
        // from a ready screen.
        waitFor(() -> ((TextView) main.findViewById(R.id.tvCountryCode)).length() > 0);
        return main;
    }

    /** Searches the screen's country picker for "united" and taps the second row as a finger would. */
    protected static void pickSecondUnited(Activity screen) throws Exception {
        click(screen, R.id.tvCountryCode);
        Dialog picker = waitForDialog(R.id.rvCountry);
        ((TextView) picker.findViewById(R.id.etCountrySearch)).setText("united");
        RecyclerView list = picker.findViewById(R.id.rvCountry);
        // Waits until the filter leaves two matches and both rows are laid out as children, since
        // the touch needs the row's position.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View row = list.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // Two pixels inside the row's top-left corner, so the touch lands on the second row.
        float x = row.getLeft() + 2, y = row.getTop() + 2;
        // A down and an up 10 ms apart at the same point make a tap that goes through the list's
        // own touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Picking a row must close the picker.
        assertFalse(picker.isShowing());
    }
}
