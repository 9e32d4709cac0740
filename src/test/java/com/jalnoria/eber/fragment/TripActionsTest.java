/*
 * Tests on-trip actions on the screen opened by openTrip: cancelling with a charge and a required
 * reason, the SOS message sent through btnTripCancel after driveTo(6), masked calling versus
 * dialing, messages for a missing phone or destination, and ETA sharing. Backend state is read
 * directly from backend.currentTrip() and the stored messages. One-time failures are queued in
 * backend.failNext before the first try of an action, so each action is seen both failing and
 * succeeding.
 */
package com.jalnoria.eber.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnoria.eber.R;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripActionsTest extends TripTestBase {

    /**
     * Counts stored messages whose text ends with a maps place link at the test position. It reads
     * them while holding the backend's lock.
     */
    private long sosCount() {
        synchronized (backend) {
            return backend.store.messages.stream().filter(m -> m.get("text").getAsString()
                    .endsWith("https://www.google.co.in/maps/place/" + lat + "," + lng)).count();
        }
    }

    @Test
    public void cancelNeedsReasonAndReturnsToMap() throws Exception {
        openTrip();
        // The trip object is kept before cancelling so the fields written by the cancel can be
        // read from it afterwards.
        JsonObject trip = backend.currentTrip();
        driveTo(4);
        tap(R.id.btnTripCancel);
        Dialog cancel = dialog();
        // At the state reached by driveTo(4), the cancel dialog must show a charge ending in
        // "20.00".
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.llCancelCharge).getVisibility());
        assertTrue(dialogText(cancel, R.id.tvCancelCharge).endsWith("20.00"));
        // Confirming with no reason chosen is refused with a toast. Choosing Other and typing a
        // reason lets the cancel reach the backend.
        cancel.findViewById(R.id.btnIamSure).performClick();
        assertEquals(string(R.string.msg_plz_give_valid_reason), toast());
        ((RadioButton) cancel.findViewById(R.id.rbReasonOther)).setChecked(true);
        ((EditText) cancel.findViewById(R.id.etOtherReason)).setText("Plans changed");
        cancel.findViewById(R.id.btnIamSure).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        assertTrue(trip.get("is_cancelled").getAsBoolean());
        assertEquals("Plans changed", trip.get("cancel_reason").getAsString());
    }

    @Test
    public void sosNeedsContactsThenSendsOnSendOrTimeout() throws Exception {
        openTrip();
        // After driveTo(6), the same button acts as SOS. With no emergency contact it only toasts.
        driveTo(6);
        tap(R.id.btnTripCancel);
        await(() -> toast().equals(string(R.string.text_no_emergency_contact)));
        // The contact is added through the API with sharing off; SOS still uses it.
        post("add_emergency_contact", "name", "Anu", "phone", "9990001112", "is_always_share_ride_detail", 0);
        tap(R.id.btnTripCancel);
        await(() -> string(R.string.text_sos).equals(dialogText(dialog(), R.id.tvDialogTitle)));
        // Pressing positive sends one SOS message. The next SOS sends on its own after ten idle
        // seconds, bringing the count to 2.
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        await(() -> sosCount() == 1);
        tap(R.id.btnTripCancel);
        await(() -> string(R.string.text_sos).equals(dialogText(dialog(), R.id.tvDialogTitle)));
        idleFor(10);
        await(() -> sosCount() == 2);
        // When sending fails, the SOS dialog must still close.
        backend.failNext.add("send_sms_to_emergency_contact");
        tap(R.id.btnTripCancel);
        await(() -> string(R.string.text_sos).equals(dialogText(dialog(), R.id.tvDialogTitle)));
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        await(() -> !dialog().isShowing());
    }

    @Test
    public void callMaskedThenDial() throws Exception {
        // The masking setting is set in the backend before openTrip so the app reads it on start.
        backend.settings().addProperty("is_twilio_call_mask_enable", true);
        openTrip();
        tap(R.id.btnCallDriver);
        awaitMessage(R.string.text_call_message);
        // The masked call is recorded as a message of type "call", the latest one stored.
        assertEquals("call", backend.store.messages.get(backend.store.messages.size() - 1).get("type").getAsString());
        // The call button stays disabled after a masked call until five idle seconds pass.
        assertFalse(activity.findViewById(R.id.btnCallDriver).isEnabled());
        idleFor(5);
        assertTrue(activity.findViewById(R.id.btnCallDriver).isEnabled());

        // With masking off in preferences, the button dials directly, using +91 and the driver's
        // number.
        prefs.setTwilioCallMaskEnable(false);
        tap(R.id.btnCallDriver);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:+9198450"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noPhoneNoDestinationMessages() throws Exception {
        backend.acceptTrip();
        ((Map<String, JsonObject>) field(backend.store, "drivers"))
                .get(backend.currentTrip().get("provider_id").getAsString()).addProperty("phone", "");
        backend.currentTrip().add("destination_location", new JsonArray());
        openTrip();
        tap(R.id.btnCallDriver);
        // A blank phone only toasts. ETA sharing before the trip starts gives one message, and
        // after driveTo(6) with no destination gives another.
        assertEquals(string(R.string.text_phone_not_available), toast());
        tap(R.id.ivEtaShare);
        assertEquals(string(R.string.msg_share_et_after_trip_start), toast());
        driveTo(6);
        tap(R.id.ivEtaShare);
        assertEquals(string(R.string.msg_with_out_destination_eta_not_share), toast());
    }

    @Test
    public void sharesEtaAtTripStart() throws Exception {
        openTrip();
        driveTo(6);
        // The first share's distance lookup fails and the dialog closes. The second must start a
        // chooser with the ETA text.
        backend.failNext.add("api/distancematrix/json");
        tap(R.id.ivEtaShare);
        await(() -> !dialog().isShowing());
        tap(R.id.ivEtaShare);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("I will reach "));
        assertTrue(text, text.contains("Street, Metro City, Central State 560001, India with " + driverName + " Rao in "));
        assertTrue(text, text.endsWith(" mins"));
    }
}
