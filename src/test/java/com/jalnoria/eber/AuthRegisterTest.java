/*
 * Drives RegisterActivity, reached from sign-in with a number the server does not know, through
 * OtpVerifyActivity and on to ReferralEnterActivity. The two activities are built separately, so
 * the test hands the OTP screen's result code back with receiveResult before the register screen
 * moves on. Other tests check the form rules, a country picked in the picker and the confirm
 * dialog on back. They read the outcome from field errors, the next intent, the backend's last
 * request and preferences.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnoria.eber.api.ApiClient;
import com.jalnoria.eber.api.ApiService;
import com.jalnoria.eber.data.model.Country;
import com.jalnoria.eber.data.preferences.TripSession;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration of a new number: the form's rules, the OTP gate, the picker and leaving. */
public class AuthRegisterTest extends AuthTestBase {
    /**
     * A fresh number makes the sign-in click open the register screen, which is then started with
     * the intent it was sent.
     */
    private RegisterActivity openRegister(String phone) throws Exception {
        MainActivity main = openSignIn();
        type(main, R.id.etSignInPhone, phone);
        click(main, R.id.btnSignIn);
        return follow(main, RegisterActivity.class);
    }

    /**
     * Sets only name, email and password, then submits; the last name and contact number keep
     * whatever the caller typed first.
     */
    private static void fill(RegisterActivity register, String name, String email, String password) {
        type(register, R.id.etFirstName, name);
        type(register, R.id.etRegisterEmailId, email);
        type(register, R.id.etRegisterPassword, password);
        click(register, R.id.btnRegister);
    }

    @Test
    public void registersAfterOtp() throws Exception {
        String phone = newPhone();
        RegisterActivity register = openRegister(phone);
        type(register, R.id.etLastName, "Lee");
        fill(register, "Ben", "ben@example.com", "secret1");
        Intent otpIntent = nextIntent(register, OtpVerifyActivity.class);
        OtpVerifyActivity otp = start(OtpVerifyActivity.class, otpIntent);
        // Prefixing "x" turns the code carried in otpForSMS into a wrong one, which must show
        // msg_wrong_otp and keep the screen open.
        type(otp, R.id.etOtp, "x" + otpIntent.getStringExtra("otpForSMS"));
        click(otp, R.id.btnVerifyOtp);
        assertEquals(otp.getString(R.string.msg_wrong_otp), error(otp, R.id.etOtp).toString());
        assertFalse(otp.isFinishing());
        type(otp, R.id.etOtp, otpIntent.getStringExtra("otpForSMS"));
        click(otp, R.id.btnVerifyOtp);
        assertTrue(otp.isFinishing());
        // Hands the OTP screen's result to the register screen, which then opens the referral
        // step.
        shadowOf(register).receiveResult(otpIntent, shadowOf(otp).getResultCode(), null);
        nextIntent(register, ReferralEnterActivity.class);
        JsonObject sent = backend.lastRequest("userregister");
        // Five fields joined into one string, so a single assertion checks the phone, the default
        // +91 India and both names.
        assertEquals(phone + " +91 India Ben Lee", sent.get("phone").getAsString() + " "
                + sent.get("country_phone_code").getAsString() + " " + sent.get("country").getAsString()
                + " " + sent.get("first_name").getAsString() + " " + sent.get("last_name").getAsString());
        assertEquals("ben@example.com", prefs.getEmail());
        assertEquals(sent.get("phone").getAsString(), prefs.getPhone());
        // Registration must also leave a non-empty token in preferences.
        assertTrue(prefs.getToken().length() > 0);
    }

    @Test
    public void formRulesHoldBackTheRequest() throws Exception {
        RegisterActivity register = openRegister(newPhone());
        // An empty name is refused before anything else is checked.
        fill(register, "", "", "secret1");
        assertEquals(register.getString(R.string.msg_enter_name), error(register, R.id.etFirstName).toString());
        // A five-character password is refused, while the invalid email goes unreported because
        // email is not required yet.
        fill(register, "Ben", "not-an-email", "12345");
        assertEquals(register.getString(R.string.msg_enter_valid_password),
                error(register, R.id.etRegisterPassword).toString());
        // With email required, a six-character password passes and the bad email becomes the
        // error, and no screen opens. The finally block turns the setting off again.
        prefs.setEmailRequired(true);
        try {
            fill(register, "Ben", "not-an-email", "123456");
            assertEquals(register.getString(R.string.msg_enter_valid_email),
                    error(register, R.id.etRegisterEmailId).toString());
            assertNull(shadowOf(register).getNextStartedActivity());
            fill(register, "Ben", "ben@example.com", "123456");
            nextIntent(register, OtpVerifyActivity.class);
        } finally {
            prefs.setEmailRequired(false);
        }
    }

    @Test
    public void pickedCountrySetsPhoneRules() throws Exception {
        // This screen is started directly, so the country list is fetched through the app's
        // ApiService and put into TripSession first.
        TripSession.getInstance().setCountries(new ArrayList<>(ApiClient.getRetrofit().create(ApiService.class)
                .getCountryList().execute().body().getCountries()));
        prefs.setOtpRequired(true);
        RegisterActivity register = start(RegisterActivity.class, new Intent().putExtra("login_by", "google"));
        pickSecondUnited(register);
        assertEquals("+1", ((TextView) register.findViewById(R.id.tvCountryCode)).getText().toString());
        type(register, R.id.etContactNumber, "12345");
        // The password stays empty; with login_by google the test expects only the phone length
        // rule to fail.
        fill(register, "Ben", "ben@example.com", "");
        // The picked +1 country needs exactly 10 digits, so "12345" with 5 is refused.
        assertEquals(register.getString(R.string.msg_phone_length, 10, 10),
                error(register, R.id.etContactNumber).toString());
        // newPhone always gives 10 digits, which passes the same rule.
        type(register, R.id.etContactNumber, newPhone());
        fill(register, "Ben", "ben@example.com", "");
        // The OTP screen must receive the picked country, not the default.
        Country country = nextIntent(register, OtpVerifyActivity.class).getParcelableExtra("country");
        assertEquals("+1", country.getCountryPhoneCode());
    }

    @Test
    public void backAsksBeforeDiscarding() throws Exception {
        RegisterActivity register = openRegister(newPhone());
        // Back opens a confirm dialog: the negative button keeps the screen, and the positive one
        // finishes it and returns to MainActivity.
        register.onBackPressed();
        tapDialog(R.id.btnDialogNegative);
        assertFalse(register.isFinishing());
        register.onBackPressed();
        tapDialog(R.id.btnDialogPositive);
        assertTrue(register.isFinishing());
        nextIntent(register, MainActivity.class);
    }
}
