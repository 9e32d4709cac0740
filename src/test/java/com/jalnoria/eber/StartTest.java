/*
 * Runs the splash screen against the backend and checks which screen it opens next: sign-in with
 * cleared preferences, the home drawer once a user id and token are stored, and sign-in again
 * after a failed settings request is retried. setUp starts the backend and clears the shared
 * SessionPreferences, so no token from an earlier test carries over.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalnoria.eber.stub.StartApp;
import com.jalnoria.eber.utils.SessionPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash screen fetches the settings from the stand-in (same version as the app) and opens
 * sign-in without a stored token, home with one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {
    private SessionPreferences preferences;

    @Before
    public void setUp() throws Exception {
        StartApp.startBackend();
        preferences = SessionPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.clear();
    }

    /**
     * Builds and starts a splash activity, waits for the intent it starts, and returns that
     * target's class name, or null when no intent came.
     */
    private String nextScreen() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = StartApp.waitForNextScreen(splash);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void opensSignInWithoutToken() throws Exception {
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void opensHomeWithToken() throws Exception {
        preferences.setUserId("u1");
        preferences.setToken("stored-token");
        assertEquals(MainDrawerActivity.class.getName(), nextScreen());
    }

    @Test
    public void failedSettingsRequestIsMadeAgainWhenTheNetworkReturns() throws Exception {
        // startBackend is called again to reach the backend's failNext, so the splash's first
        // settings request fails.
        StartApp.startBackend().failNext.add("get_user_setting_detail");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each idle pass broadcasts a connectivity change until the splash starts an activity;
        // that broadcast is what gets the settings requested again.
        assertTrue(StartApp.idleUntil(() -> {
            splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return shadowOf(splash).peekNextStartedActivity() != null;
        }));
        // No token is stored, so the retried start still goes to sign-in.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
    }
}
