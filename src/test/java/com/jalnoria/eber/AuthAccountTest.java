/*
 * Each test sets up a session for a user registered on the backend, drives one screen by typing
 * and clicking, then checks three things: which screen opens next, what the backend last received
 * and what SessionPreferences holds. The referral tests rely on ReferralEnterActivity taking the
 * token out of preferences while it is open. It puts the token back once a code is accepted or the
 * step is skipped.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.data.model.UserDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** New password, the referral step and logging out, for a user the server knows. */
public class AuthAccountTest extends AuthTestBase {
    /**
     * Set by signedIn; the later assertions compare the saved id and token with it.
     */
    private UserDetail user;

    /**
     * Saves this user's id, token and referral code as a signed-in session with the referral flag
     * at 0, the state the referral tests start from.
     */
    private void signedIn() throws Exception {
        user = serverUser(newPhone(), "secret1");
        prefs.setUserId(user.getUserId());
        prefs.setToken(user.getToken());
        prefs.setReferralCode(user.getReferralCode());
        prefs.setIsReferral(0);
    }

    /**
     * Checks that the token is already gone once the screen has started, so each refusal test
     * begins with the token held back.
     */
    private ReferralEnterActivity openReferral() throws Exception {
        signedIn();
        ReferralEnterActivity referral = start(ReferralEnterActivity.class, null);
        assertNull(prefs.getToken());
        return referral;
    }

    @Test
    public void acceptedReferralCodeGoesHome() throws Exception {
        // A referral code the backend issued to a second registered user, so the submitted code is
        // one the server knows.
        String code = serverUser(newPhone(), "secret1").getReferralCode();
        signedIn();
        // A turned screen is made anew and keeps the held-back token.
        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class).setup().recreate().get();
        type(referral, R.id.etReferralCode, code);
        click(referral, R.id.btnReferralSubmit);
        // Acceptance opens home, puts the user's token back and sets the referral flag to 1.
        nextIntent(referral, MainDrawerActivity.class);
        assertEquals(user.getToken(), prefs.getToken());
        assertEquals(1, prefs.getIsReferral());
    }

    @Test
    public void refusedCodeShowsRowAndSkipGoesHome() throws Exception {
        ReferralEnterActivity referral = openReferral();
        type(referral, R.id.etReferralCode, "NOPE");
        click(referral, R.id.btnReferralSubmit);
        // The refusal comes back asynchronously, so this idles until the invalid-code row shows;
        // the token must still be held back.
        waitFor(() -> referral.findViewById(R.id.llInvalidReferral).getVisibility() == View.VISIBLE);
        assertNull(prefs.getToken());
        click(referral, R.id.btnReferralSkip);
        nextIntent(referral, MainDrawerActivity.class);
        // Skipping is sent as the same request with is_skip 1, and it also gives the token back.
        assertEquals(1, backend.lastRequest("apply_referral_code").get("is_skip").getAsInt());
        assertEquals(user.getToken(), prefs.getToken());
    }

    @Test
    public void newPasswordRefusesBadEntriesAndShowsServerError() throws Exception {
        String phone = newPhone();
        NewPasswordActivity screen = start(NewPasswordActivity.class,
                new Intent().putExtra("phone", phone).putExtra("country_phone_code", "+91"));
        // The first click with both fields empty must fail on the password field.
        click(screen, R.id.btnUpdatePassword);
        assertEquals(screen.getString(R.string.msg_enter_password), error(screen, R.id.etNewPassword).toString());
        type(screen, R.id.etNewPassword, "abc123");
        type(screen, R.id.etConfirmPassword, "abc124");
        click(screen, R.id.btnUpdatePassword);
        assertEquals(screen.getString(R.string.msg_incorrect_confirm_password),
                error(screen, R.id.etConfirmPassword).toString());
        // The mismatch must stop the request: the last update_password body, or "null" when none
        // was sent, must not contain this number.
        assertFalse(String.valueOf(backend.lastRequest("update_password")).contains(phone));
        type(screen, R.id.etConfirmPassword, "abc123");
        click(screen, R.id.btnUpdatePassword);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The number was never registered, and the test expects the server's code 411 in a toast
        // while the screen stays open.
        assertEquals(screen.getString(R.string.msg_error_code, 411), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logOutClearsSessionAndOpensSignIn() throws Exception {
        signedIn();
        prefs.setIsReferral(1);
        // Grants fine location before the home screen starts, so the test can reach the logout
        // button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainDrawerActivity home = start(MainDrawerActivity.class, null);
        click(home, R.id.btnLogOut);
        // Logout first asks for confirmation; the dialog is found by its positive button and
        // checked by its title.
        Dialog confirm = waitForDialog(R.id.btnDialogPositive);
        assertEquals(home.getString(R.string.text_logout),
                ((TextView) confirm.findViewById(R.id.tvDialogTitle)).getText().toString());
        confirm.findViewById(R.id.btnDialogPositive).performClick();
        nextIntent(home, MainActivity.class);
        // The logout request names the signed-in user, and afterwards both token and user id are
        // cleared.
        assertEquals(user.getUserId(), backend.lastRequest("logout").get("user_id").getAsString());
        assertNull(prefs.getToken());
        assertNull(prefs.getUserId());
    }
}
