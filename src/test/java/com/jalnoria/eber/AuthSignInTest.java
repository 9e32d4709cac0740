/*
 * Drives MainActivity's sign-in, where the first click with a number checks it on the server. A
 * known number reveals the password field, while an unknown one opens RegisterActivity with the
 * typed number and picked country. Outcomes are read from field errors, toasts, the next intent,
 * the backend's last request and preferences. The forgot-password flow goes from sign-in through
 * OTP and NewPasswordActivity back to sign-in.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.view.View;

import com.jalnoria.eber.data.model.Country;
import com.jalnoria.eber.data.model.UserDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in screen: known and new numbers, the country picker, forgot password, refusals. */
public class AuthSignInTest extends AuthTestBase {
    /**
     * The password field becoming visible is the sign that the server knew the number; the wait
     * fails if it never shows.
     */
    private static void askPassword(MainActivity main, String phone) throws Exception {
        type(main, R.id.etSignInPhone, phone);
        click(main, R.id.btnSignIn);
        waitFor(() -> main.findViewById(R.id.etSignInPassword).getVisibility() == View.VISIBLE);
    }

    @Test
    public void knownNumberSignsInWithPassword() throws Exception {
        String phone = newPhone();
        UserDetail user = serverUser(phone, "secret1");
        MainActivity main = openSignIn();
        askPassword(main, phone);
        type(main, R.id.etSignInPassword, "secret1");
        click(main, R.id.btnSignIn);
        // A password sign-in opens the referral step and saves the user's id, referral code, phone
        // and a token.
        nextIntent(main, ReferralEnterActivity.class);
        assertEquals(user.getUserId(), prefs.getUserId());
        assertEquals(user.getReferralCode(), prefs.getReferralCode());
        assertEquals(phone, prefs.getPhone());
        assertNotNull(prefs.getToken());
    }

    @Test
    public void newNumberOpensRegisterInPickedCountry() throws Exception {
        MainActivity main = openSignIn();
        // The country is picked before typing, so the register intent must carry +1 rather than
        // the default.
        pickSecondUnited(main);
        String phone = newPhone();
        type(main, R.id.etSignInPhone, phone);
        click(main, R.id.btnSignIn);
        Intent register = nextIntent(main, RegisterActivity.class);
        assertEquals("manual", register.getStringExtra("login_by"));
        assertEquals(phone, register.getStringExtra("phone"));
        // The extra's default here is true, so a missing is_verified would also fail the check.
        assertFalse(register.getBooleanExtra("is_verified", true));
        assertEquals("+1", register.<Country>getParcelableExtra("country").getCountryPhoneCode());
    }

    @Test
    public void emptyPhoneAndWrongPasswordAreRefused() throws Exception {
        String phone = newPhone();
        serverUser(phone, "secret1");
        MainActivity main = openSignIn();
        // An empty number is refused on the field before any request.
        click(main, R.id.btnSignIn);
        assertEquals(main.getString(R.string.msg_enter_number), error(main, R.id.etSignInPhone).toString());
        askPassword(main, phone);
        type(main, R.id.etSignInPassword, "wrong12");
        click(main, R.id.btnSignIn);
        // The wrong-password error arrives only after the server replies, so the test idles until
        // the field has an error.
        waitFor(() -> error(main, R.id.etSignInPassword) != null);
        assertEquals(main.getString(R.string.msg_wrong_password), error(main, R.id.etSignInPassword).toString());
        // A refused sign-in saves no token and opens no screen.
        assertNull(prefs.getToken());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsNewOneAfterOtp() throws Exception {
        String phone = newPhone();
        serverUser(phone, "secret1");
        MainActivity main = openSignIn();
        type(main, R.id.etSignInPhone, phone);
        // Forgot password with a typed known number opens the OTP screen for a result.
        click(main, R.id.tvForgotPassword);
        Intent otpIntent = nextIntent(main, OtpVerifyActivity.class);
        assertTrue(otpIntent.getBooleanExtra("isOpenForResult", false));
        OtpVerifyActivity otp = start(OtpVerifyActivity.class, otpIntent);
        type(otp, R.id.etOtp, otpIntent.getStringExtra("otpForSMS"));
        click(otp, R.id.btnVerifyOtp);
        assertTrue(otp.isFinishing());
        // Handing back the OTP result makes sign-in open NewPasswordActivity, which is then
        // started with that intent.
        shadowOf(main).receiveResult(otpIntent, shadowOf(otp).getResultCode(), null);
        NewPasswordActivity newPassword = follow(main, NewPasswordActivity.class);
        type(newPassword, R.id.etNewPassword, "newpass1");
        type(newPassword, R.id.etConfirmPassword, "newpass1");
        click(newPassword, R.id.btnUpdatePassword);
        // Saving returns to sign-in with a toast, and the update_password request carries the new
        // password.
        nextIntent(newPassword, MainActivity.class);
        assertEquals("Password updated", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", backend.lastRequest("update_password").get("password").getAsString());
    }
}
