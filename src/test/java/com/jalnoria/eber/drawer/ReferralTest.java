/*
 * Checks the referral screen, drawer entry 5. A second registered user applies the current user's
 * referral code, then a trip is created, its status fetched and the trip cancelled. After that,
 * the screen must show the user's code and a credit of 50.0 INR. Its share button must start a
 * chooser wrapping an ACTION_SEND whose text ends with the code.
 */
package com.jalnoria.eber.drawer;

import android.content.Intent;

import com.jalnoria.eber.R;
import com.jalnoria.eber.ReferralDisplayActivtiy;
import com.jalnoria.eber.data.model.UserDetail;
import com.jalnoria.eber.api.ResponseValidator;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReferralTest extends DrawerTestBase {
    @Test
    public void showsCodeAndCreditAndSharesTheCode() throws Exception {
        // register() creates a separate user, who applies this user's code with is_skip 0 using
        // its own id and token.
        UserDetail friend = register().getUserDetail();
        call(api.applyReferralCode(json(new JSONObject().put("user_id", friend.getUserId())
                .put("token", friend.getToken()).put("referral_code", preferences.getReferralCode()).put("is_skip", 0))));
        String tripId = createTrip(null);
        // The trip status response must pass ResponseValidator before the trip is cancelled and
        // the screen opened.
        ResponseValidator.getInstance().isSuccess(call(api.getTripStatus(json(user()))));
        call(api.cancelTrip(json(user("trip_id", tripId))));
        ReferralDisplayActivtiy screen = openFromDrawer(5, ReferralDisplayActivtiy.class);
        assertEquals(preferences.getReferralCode(), text(screen, R.id.tvUserReferralCode));
        // The credit text is awaited because it is expected to arrive after the screen opens; the
        // view id is spelled as it stands.
        idle(() -> text(screen, R.id.tvUserReferralCradit).equals("50.0 INR"));

        click(screen, R.id.btnShareReferralCode);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started intent is the chooser; the actual send intent is carried in its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the ending is fixed: a space followed by the referral code, so the wording before
        // it may change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + preferences.getReferralCode()));
    }
}
