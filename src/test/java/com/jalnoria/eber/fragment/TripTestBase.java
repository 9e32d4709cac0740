/*
 * Shared setup for trip screen tests under Robolectric: before each test it starts the backend,
 * waits out earlier HTTP calls and resets the app's process state. It then grants location,
 * registers a fresh user over plain HTTP, adds a driver near the pickup and creates a trip,
 * leaving the trip id and an in-progress flag in the session preferences. openTrip has the driver
 * accept, runs the splash screen into the main activity and waits until the trip screen names the
 * driver and the socket listens for the trip. The other helpers poll the main looper, read views,
 * dialogs and toasts, and reach private fields by reflection.
 */
package com.jalnoria.eber.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.SplashScreenActivity;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.stub.BackendStub;
import com.jalnoria.eber.stub.StartApp;
import com.jalnoria.eber.utils.SessionPreferences;
import com.jalnoria.eber.utils.SocketClient;

import io.socket.client.Socket;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user whose ride request is waiting; the app starts from the splash screen, picks the
 * request up on the map and opens the trip screen once the stand-in's driver accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class TripTestBase {
    /**
     * Counts setups in this JVM, so each test gets its own email, phone, position and driver name.
     */
    private static int count;
    protected BackendStub backend;
    protected SessionPreferences prefs;
    protected ActivityController<MainDrawerActivity> controller;
    protected MainDrawerActivity activity;
    protected JsonObject user;
    protected String driverName;
    protected double lat;
    protected double lng;

    @Before
    public void createTrip() throws Exception {
        backend = StartApp.startBackend();
        // Waits before resetting the process so that a call still running from the last test
        // cannot answer into this one.
        drain();
        StartApp.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = SessionPreferences.getInstance(app);
        prefs.clear();
        prefs.setTripStatusSound(true);
        prefs.setDriverArrivedSound(true);
        int n = ++count;
        // user is still null here, because JUnit makes a fresh instance for each test, so post
        // sends this request without user_id and token.
        user = post("userregister", "first_name", "Mira", "last_name", "Sen", "email", "m" + n + "@x.in",
                "country_phone_code", "+91", "phone", String.valueOf(7000000000L + n), "country", "India",
                "login_by", "manual", "password", "secret1").getAsJsonObject("user_detail");
        prefs.setUserId(user.get("user_id").getAsString());
        prefs.setToken(user.get("token").getAsString());
        prefs.setIsReferral(1);
        lat = 12.0 + n * 0.1;
        lng = 77.5;
        driverName = "Dev" + n;
        backend.addDriver(driverName, "Rao", lat, lng);
        // The destination lies 0.05 degrees north and east of the pickup; post sends every value
        // as a string.
        JsonObject created = post("createtrip", "latitude", lat, "longitude", lng, "d_latitude", lat + 0.05,
                "d_longitude", lng + 0.05, "source_address", "1 Pickup Road, Metro City",
                "destination_address", "9 Drop Street, Metro City", "service_type_id", "citytype1",
                "payment_type", 1);
        prefs.setTripId(created.get("trip_id").getAsString());
        // Set before any activity is built, so these values are already in place when the app
        // starts.
        prefs.setRequestInProgress(true);
    }

    @After
    public void closeApp() throws Exception {
        if (controller != null) {
            controller.pause().stop();
            // Lets calls made while pausing and stopping finish before the activity is destroyed.
            drain();
            controller.destroy();
        }
        backend.setPaymentsSucceed(false);
        backend.settings().addProperty("is_twilio_call_mask_enable", false);
    }

    /** Lets the app's requests still under way answer, so none lands in the next test. */
    private static void drain() throws InterruptedException {
        // The Retrofit call factory is cast to OkHttpClient to reach its dispatcher; await fails
        // the test if the running count never reaches zero.
        Dispatcher requests = ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        await(() -> requests.runningCallsCount() == 0);
    }

    /** Posts to the stand-in as the user (user_id and token added); returns its answer. */
    protected JsonObject post(String path, Object... keyValues) throws Exception {
        JsonObject body = new JsonObject();
        // The id and token are added only once user is set, and they go in ahead of the pairs, so
        // a pair with the same key overwrites them.
        if (user != null) {
            body.addProperty("user_id", user.get("user_id").getAsString());
            body.addProperty("token", user.get("token").getAsString());
        }
        // Arguments come as key, value pairs; each value goes through String.valueOf, so 12.1 is
        // sent as "12.1" and 1 as "1", and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body as one token; an error status makes
        // getInputStream throw instead.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Accepts the trip, starts the app and waits for the trip screen to show the driver. */
    protected TripFragment openTrip() throws Exception {
        backend.acceptTrip();
        startApp();
        return awaitTrip();
    }

    /** From the splash screen to the home screen, which waits for a driver. */
    protected void startApp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = StartApp.waitForNextScreen(splash);
        // The main activity is built from the intent the splash screen produced, as a real start
        // would be.
        controller = Robolectric.buildActivity(MainDrawerActivity.class, next).setup();
        activity = controller.get();
        // Places the device at the pickup; this is set after setup, so only reads made later see
        // it.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
    }

    protected LocationManager locationManager() {
        return (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    protected Location here() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    protected TripFragment awaitTrip() throws Exception {
        // The trip fragment may exist before its driver details load, so the test also waits for
        // the driver's name.
        await(() -> trip() != null && text(R.id.tvDriverName).startsWith(driverName));
        Socket socket = SocketClient.getInstance().getSocket();
        // Status pushes would be missed before the socket is connected and listens on the trip id,
        // which the event name wraps in single quotes.
        await(() -> socket.connected() && socket.hasListeners("'" + prefs.getTripId() + "'"));
        return trip();
    }

    protected void awaitMessage(int textId) throws Exception {
        // Looks only at the latest dialog, so an older dialog with the same message does not
        // count.
        await(() -> dialog() != null && dialog().isShowing()
                && string(textId).equals(dialogText(dialog(), R.id.tvDialogMessage)));
    }

    /** The driver sets off and arrives, each status seen by the app; up to 6 it also starts the trip. */
    protected void driveTo(int status) throws Exception {
        // Each status is sent only after the previous dialog shows, so the app handles them in
        // order; a status other than 6 stops after the arrival.
        backend.driverComing();
        awaitMessage(R.string.text_driver_started);
        backend.driverArrived();
        awaitMessage(R.string.text_driver_arrvied);
        if (status == 6) {
            backend.startTrip();
            awaitMessage(R.string.text_trip_started);
        }
        dialog().findViewById(R.id.btnDialogOk).performClick();
    }

    protected TripFragment trip() {
        return (TripFragment) activity.getSupportFragmentManager().findFragmentByTag("tripFragment");
    }

    protected GoogleMap map() throws Exception {
        return (GoogleMap) field(activity.findViewById(R.id.tripMapView), "map");
    }

    /**
     * Walks from the object's class up through its superclasses, so a private field declared in a
     * parent is found; a name that no class declares ends in a NullPointerException once the walk
     * passes Object.
     */
    protected static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    /** Lets the main looper's clock run on (timers, animations). */
    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(StartApp.idleUntil(condition));
    }

    protected String text(int id) {
        View view = activity.findViewById(id);
        // A missing view gives an empty string; a view that is not a TextView throws
        // ClassCastException.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** A finger tap: only an enabled, clickable view reacts. */
    protected void tap(int id) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Down and up at point (1, 1) with the same time, then the looper runs so that a click
        // posted by the view is carried out.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void broadcast(String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    protected static String toast() {
        // String.valueOf turns a missing toast into "null", so comparisons fail without a
        // NullPointerException.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected String string(int id) {
        return activity.getString(id);
    }
}
