/*
 * Launches SplashScreenActivity against the backend and checks four things: the
 * get_user_setting_detail request, the settings it saves, the app-update dialog and the no-network
 * dialog. Every launch builds a new splash screen, and nextIntent waits for the screen it opens.
 * With no stored session that screen is MainActivity; with a stored user id and token it is
 * MainDrawerActivity.
 */
package com.jalnoria.eber;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen: what it sends, what it keeps, the update offer and a missing network. */
public class AuthLaunchTest extends AuthTestBase {
    private static SplashScreenActivity launch() {
        return start(SplashScreenActivity.class, null);
    }

    /**
     * Joins the positive and negative button labels with "/" so one assertion checks both, e.g.
     * "Update/Not now".
     */
    private static String buttons(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.btnDialogPositive)).getText() + "/"
                + ((TextView) dialog.findViewById(R.id.btnDialogNegative)).getText();
    }

    @Test
    public void sendsSessionAndKeepsSettings() throws Exception {
        nextIntent(launch(), MainActivity.class);
        JsonObject sent = backend.lastRequest("get_user_setting_detail");
        // With no stored session the request leaves user_id out entirely.
        assertFalse(sent.has("user_id"));
        assertEquals("1.0/android", sent.get("app_version").getAsString() + "/" + sent.get("device_type").getAsString());
        assertEquals(backend.settings().get("terms_url").getAsString(), prefs.getTermsUrl());
        assertEquals(backend.settings().get("is_otp_required").getAsBoolean(), prefs.isOtpRequired());
        // Storing an id and token before the next launch sends both with the request and routes to
        // MainDrawerActivity instead.
        prefs.setUserId("u7");
        prefs.setToken("t7");
        nextIntent(launch(), MainDrawerActivity.class);
        sent = backend.lastRequest("get_user_setting_detail");
        assertEquals("u7/t7", sent.get("user_id").getAsString() + "/" + sent.get("token").getAsString());
    }

    @Test
    public void newerServerVersionOffersUpdate() throws Exception {
        // Server version 0.9 is older than the app's 1.0, so even with the flag true no dialog
        // shows and the splash goes on to sign-in.
        backend.setUserAppVersion("0.9", true);
        nextIntent(launch(), MainActivity.class);
        // A newer 1.1 with the flag false gives a dismissible offer: "Not now" continues to
        // sign-in.
        backend.setUserAppVersion("1.1", false);
        SplashScreenActivity splash = launch();
        Dialog dialog = waitForDialog(R.id.btnDialogNegative);
        assertEquals("Update/Not now", buttons(dialog));
        dialog.findViewById(R.id.btnDialogNegative).performClick();
        nextIntent(splash, MainActivity.class);

        // With 2.0 and the flag true the negative button reads EXIT: it finishes the splash and
        // opens nothing.
        backend.setUserAppVersion("2.0", true);
        splash = launch();
        dialog = waitForDialog(R.id.btnDialogNegative);
        assertEquals("Update/EXIT", buttons(dialog));
        dialog.findViewById(R.id.btnDialogNegative).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The same setting again, but tapping Update opens the store link and also finishes the
        // splash.
        splash = launch();
        tapDialog(R.id.btnDialogPositive);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.jalnoria.eber", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void waitsForNetworkBeforeAsking() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the splash show msg_no_internet instead of asking the
        // server.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashScreenActivity splash = launch();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.msg_no_internet),
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        // Running every queued task proves nothing starts while offline.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(manager).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting the connectivity change makes the splash carry on
        // to MainActivity and close the offline dialog.
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        nextIntent(splash, MainActivity.class);
        assertFalse(offline.isShowing());
    }
}
