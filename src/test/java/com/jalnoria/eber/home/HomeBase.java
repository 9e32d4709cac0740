/*
 * Shared setup for home screen tests under Robolectric: each test registers a new user on the
 * backend over HTTP, stores its id and token, clears the app's session singletons and turns GPS
 * on, while granting location is left to grant(). start() runs the splash screen into the main
 * activity as a fresh process would, and moveTo feeds location fixes. After each test the activity
 * is stopped and every open trip of the user is cancelled.
 */
package com.jalnoria.eber.home;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.SplashScreenActivity;
import com.jalnoria.eber.data.preferences.LocationSession;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.stub.BackendStub;
import com.jalnoria.eber.stub.StartApp;
import com.jalnoria.eber.utils.SessionPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user of the stand-in, GPS on; start() runs the splash screen and opens home. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class HomeBase {
    /**
     * The two permissions in the order the tests pass to onRequestPermissionsResult, matching the
     * two-entry result arrays.
     */
    protected static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    protected BackendStub backend;
    protected Application app;
    protected SessionPreferences prefs;
    protected LocationManager locations;
    protected MainDrawerActivity home;
    private ActivityController<MainDrawerActivity> controller;
    /**
     * Fix time in milliseconds, raised by a minute on each moveTo.
     */
    private long time;

    @Before
    public void signIn() throws Exception {
        backend = StartApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        prefs = SessionPreferences.getInstance(app);
        prefs.clear();
        // Emptied together with the preferences, so no trip or location of an earlier test carries
        // over.
        TripSession.getInstance().reset();
        LocationSession.getInstance().clearAll();
        // System.nanoTime gives each user a different phone number.
        JSONObject user = post("userregister", new JSONObject().put("phone", String.valueOf(System.nanoTime()))
                .put("country_phone_code", "+91").put("first_name", "Ann").put("login_by", "manual"))
                .getJSONObject("user_detail");
        prefs.setUserId(user.getString("user_id"));
        prefs.setToken(user.getString("token"));
        prefs.setIsReferral(1);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on, but no permission is granted yet; tests call grant() when they need it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        stop();
        // Repeats canceltrip while the backend reports success, so the loop ends on the first
        // false answer; a request that fails throws out of tearDown.
        while (post("canceltrip", asUser(new JSONObject())).getBoolean("success")) {
            // leaves no open trip of this user to other tests
        }
    }

    protected void stop() {
        if (controller != null) {
            controller.pause().stop();
        }
    }

    protected void grant() {
        shadowOf(app).grantPermissions(LOCATION);
    }

    /** A fresh start, as in a new process. */
    protected MainDrawerActivity start() throws Exception {
        StartApp.freshProcess();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = StartApp.waitForNextScreen(splash.get());
        // The splash activity is taken down once its intent is known, so only the main activity
        // runs.
        splash.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainDrawerActivity.class, next).setup();
        home = controller.get();
        // Empties the queue of starts for result, so later checks see only the starts made after
        // this point.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // drops the splash screen's start of home
        }
        until(() -> true);
        return home;
    }

    protected void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        // time += 60000 makes the first fix 60000 ms and the second 120000 ms, in step with the
        // minute the looper clock moves on next.
        location.setTime(time += 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Read after the clock moves, so the elapsed realtime stamp matches the advanced clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Sets the last known fix for later reads and pushes the same fix to listeners; idle()
        // then runs whatever they post.
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void until(BooleanSupplier condition) throws InterruptedException {
        assertTrue(StartApp.idleUntil(condition));
    }

    protected boolean shows(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void tapToolbarIcon() {
        // Every ImageButton child of the toolbar gets a click, in child order.
        for (int i = 0; i < home.toolbar.getChildCount(); i++) {
            if (home.toolbar.getChildAt(i) instanceof ImageButton) {
                home.toolbar.getChildAt(i).performClick();
            }
        }
    }

    protected static void tap(RecyclerView list, int position) {
        // The row must be laid out, or findViewByPosition returns null and the next line throws.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the row's centre, 50 ms apart, sent through the list so that its touch
        // handling sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The whole body is read as one token and parsed; an error status throws from
        // getInputStream.
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    protected JSONObject asUser(JSONObject body) throws Exception {
        // Adds the stored user id and token to the given body and returns that same object.
        return body.put("user_id", prefs.getUserId()).put("token", prefs.getToken());
    }
}
