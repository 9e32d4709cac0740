package com.jalnoria.eber;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.data.preferences.TripSession;
import com.jalnoria.eber.stub.BackendStub;
import com.jalnoria.eber.stub.StartApp;
import com.jalnoria.eber.utils.SessionPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user of the stand-in; rides are requested as the home screen does, then the app is started. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class InvoiceChatBase {
    private static int phone = 10000;
    protected BackendStub backend;
    protected SessionPreferences preferences;
    protected MainDrawerActivity home;
    private ActivityController<MainDrawerActivity> controller;
    protected String userId;
    protected String token;

    @Before
    public void signIn() throws Exception {
        backend = StartApp.startBackend();
        backend.setPaymentsSucceed(false);
        preferences = SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.clear();
        TripSession.getInstance().reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JsonObject user = post("userregister", "{first_name:'Mia',last_name:'Roy',email:'m@x.in',country_phone_code:'+91',"
                + "phone:'98765" + (++phone) + "',country:'India',login_by:'manual',password:'secret1'}")
                .getAsJsonObject("user_detail");
        userId = user.get("user_id").getAsString();
        token = user.get("token").getAsString();
        preferences.setUserId(userId);
        preferences.setToken(token);
    }

    protected String phone() {
        return "98765" + phone;
    }

    protected JsonObject post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(JsonParser.parseString(json).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Starts the app from its splash screen in a fresh state (closing an earlier home screen, as a user leaving it). */
    protected void startApp() throws Exception {
        leaveApp();
        StartApp.freshProcess();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = StartApp.waitForNextScreen(splash);
        assertNotNull(next);
        controller = Robolectric.buildActivity(MainDrawerActivity.class, next).setup();
        home = controller.get();
    }

    /** Closes the home screen once its requests came back, so none answers a closed screen. */
    protected void leaveApp() throws Exception {
        if (controller != null) {
            waitFor(() -> ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher().runningCallsCount() == 0);
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** A card (0) or cash (1) ride that driver Ravi accepted; the app shows the trip screen. */
    protected void toTripScreen(int paymentType) throws Exception {
        String tripId = post("createtrip", "{user_id:'" + userId + "',token:'" + token + "',service_type_id:'citytype2',"
                + "latitude:12.97,longitude:77.59,source_address:'MG Road',d_latitude:13.0,d_longitude:77.62,"
                + "destination_address:'Hebbal',payment_type:" + paymentType + "}").get("trip_id").getAsString();
        preferences.setTripId(tripId);
        preferences.setRequestInProgress(true);
        backend.acceptTrip();
        startApp();
        waitFor(() -> fragment("tripFragment") && driverShown());
    }

    /** The ride ends with the trip screen open, which shows its invoice. */
    protected void toInvoice(int paymentType) throws Exception {
        toTripScreen(paymentType);
        backend.startTrip();
        backend.endTrip();
        waitFor(this::invoiceShown);
    }

    /** A fresh start opens the ended ride's invoice. */
    protected void reopenInvoice() throws Exception {
        startApp();
        waitFor(this::invoiceShown);
    }

    private boolean invoiceShown() {
        View total = home.findViewById(R.id.tvInvoiceTotal);
        return total != null && total.isShown();
    }

    /** The trip screen's driver request has come back (or the screen is gone), so the app may be left. */
    private boolean driverShown() {
        TextView name = (TextView) home.findViewById(R.id.tvDriverName);
        return name == null || name.getText().length() > 0;
    }

    protected boolean fragment(String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    protected static void waitFor(BooleanSupplier condition) throws Exception {
        assertTrue(StartApp.idleUntil(condition));
    }

    protected String text(Activity activity, int id) {
        return text(activity, null, id);
    }

    /** The text of a shown view (within parent when given), null when it is hidden. */
    protected String text(Activity activity, View parent, int id) {
        View view = parent == null ? activity.findViewById(id) : parent.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    protected void clickDone() {
        home.findViewById(R.id.ivToolbarRightIcon).performClick();
    }
}
