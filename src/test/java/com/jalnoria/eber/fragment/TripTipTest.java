/*
 * Tests the tip dialog shown when a trip that allows tips ends. The dialog rejects an empty amount
 * or a bare dot, and a cancelled tip leaves the trip screen with an error toast until a new end
 * broadcast asks again. An applied amount, or a 30 second wait, leads to the invoice with the tip
 * recorded on the backend's trip.
 */
package com.jalnoria.eber.fragment;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalnoria.eber.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TripTipTest extends TripTestBase {
    /**
     * The backend's current trip object, which the tests read again after the app has acted on it.
     */
    private JsonObject trip;

    private Dialog endWithTip() throws Exception {
        // The flag goes onto the trip before the app opens it, and the end of the ride is then
        // expected to bring the tip dialog.
        trip = backend.currentTrip();
        trip.addProperty("is_allow_tip", true);
        openTrip();
        driveTo(6);
        backend.endTrip();
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.etTipAmount) != null);
        return dialog();
    }

    private void awaitInvoice() throws Exception {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("InvoiceFragment") != null);
    }

    @Test
    public void amountIsAskedAgainRefusedTipStaysAcceptedFinishes() throws Exception {
        Dialog tip = endWithTip();
        // A total of 150 would read ₹150.00: the rupee sign and two decimals.
        assertEquals(String.format("\u20B9%.2f", trip.get("total").getAsDouble()), dialogText(tip, R.id.tvDialogTipTotal));
        EditText amount = tip.findViewById(R.id.etTipAmount);
        tip.findViewById(R.id.btnApply).performClick();
        assertEquals(string(R.string.text_plz_enter_amount), toast());
        amount.setText(".");
        tip.findViewById(R.id.btnApply).performClick();
        assertEquals(string(R.string.text_plz_enter_amount), toast());
        assertTrue(tip.isShowing());

        tip.findViewById(R.id.btnCancel).performClick();
        await(() -> toast().equals(activity.getString(R.string.msg_error_code, 491)));
        assertFalse(tip.isShowing());
        assertTrue(trip() != null);
        // Queues pay_payment in failNext before the next end broadcast; the test then expects a
        // new dialog with a cancel button instead of the tip field.
        backend.failNext.add("pay_payment");
        broadcast("eber.client.TRIP_END");
        await(() -> dialog() != tip && dialog().isShowing() && dialog().findViewById(R.id.btnCancel) != null);
        dialog().findViewById(R.id.btnCancel).performClick();
        await(() -> !dialog().isShowing());

        backend.setPaymentsSucceed(true);
        broadcast("eber.client.TRIP_END");
        await(() -> dialog() != tip && dialog().isShowing() && dialog().findViewById(R.id.etTipAmount) != null);
        Dialog again = dialog();
        ((EditText) again.findViewById(R.id.etTipAmount)).setText("25");
        again.findViewById(R.id.btnApply).performClick();
        awaitInvoice();
        assertEquals(25, trip.get("tip_amount").getAsDouble(), 0);
    }

    @Test
    public void timeoutSendsZeroTip() throws Exception {
        endWithTip();
        backend.setPaymentsSucceed(true);
        // Thirty seconds of looper clock pass with no input; the backend is then expected to hold
        // tip_status 1 and a tip of 0.
        idleFor(30);
        awaitInvoice();
        assertEquals(1, trip.get("tip_status").getAsInt());
        assertEquals(0, trip.get("tip_amount").getAsDouble(), 0);
    }
}
