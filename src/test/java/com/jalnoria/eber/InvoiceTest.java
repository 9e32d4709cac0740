/*
 * Checks the invoice the trip screen shows when a ride ends: the cash invoice's fields against the
 * backend's trip, the trip-type and minimum-fare labels under several trip settings, the marking
 * of a referral line, and a card invoice whose submission the server refuses. Each test reaches
 * the invoice through toInvoice from InvoiceChatBase. The label test changes the backend's trip in
 * place and calls reopenInvoice, so that a fresh start loads the changed values.
 */
package com.jalnoria.eber;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InvoiceTest extends InvoiceChatBase {

    @Test
    public void cashInvoiceShowsTheTripAndDoneOpensFeedback() throws Exception {
        toInvoice(1);
        JsonObject trip = backend.currentTrip();
        assertEquals("Pay with cash", text(home, R.id.tvPaymentWith));
        assertEquals(trip.get("invoice_number").getAsString(), text(home, R.id.tvInvoiceNumber));
        assertEquals(trip.get("distance").getAsString() + " km", text(home, R.id.tvInvoiceDistance));
        assertEquals(trip.get("trip_time").getAsInt() + " mins", text(home, R.id.tvInvoiceTripTime));
        // The total uses the rupee sign and two decimals; for example, a total of 123.4 is shown
        // as ₹123.40.
        assertEquals(String.format("\u20B9%.2f", trip.get("total").getAsDouble()), text(home, R.id.tvInvoiceTotal));
        // With trip type and minimum fare unset, both labels are hidden, which text() reports as
        // null.
        assertNull(text(home, R.id.tvInvoiceTripType));
        assertNull(text(home, R.id.tvInvoiceMinFareApplied));
        // A cash invoice opens no dialog; getLatestDialog can be null when no dialog was ever
        // shown, hence the null check.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDone();
        waitFor(() -> fragment("FeedbackFragment"));
        // Done submits the invoice, and the server marks the trip as submitted before feedback
        // opens.
        assertTrue(trip.get("is_invoice_submitted").getAsBoolean());
    }

    @Test
    public void labelsFollowTripTypeMinFareAndReferralBonus() throws Exception {
        toInvoice(1);
        JsonObject trip = backend.currentTrip();
        // The referral payment is set once, before the loop, and makes a Referral bonus row appear
        // in the invoice list that is checked after the loop.
        trip.addProperty("referral_payment", 10);
        // Keys are trip_type values, with a " fixed" suffix for a fixed price; values are the
        // expected label, or null when the label is hidden. The insertion order is kept, so the
        // plain type 0 case is the last invoice shown and the one the list check sees.
        Map<String, String> labels = new LinkedHashMap<>();
        labels.put("11", "Airport trip");
        labels.put("12", "Zone trip");
        labels.put("13", "City trip");
        labels.put("0 fixed", "Fixed price");
        labels.put("0", null);
        for (Map.Entry<String, String> label : labels.entrySet()) {
            // "0 fixed" splits to type 0 with is_fixed_price true, while "11" gives type 11 with
            // false.
            trip.addProperty("trip_type", Integer.parseInt(label.getKey().split(" ")[0]));
            trip.addProperty("is_fixed_price", label.getKey().endsWith("fixed"));
            // min_fare_applied is set in every case, yet the minimum-fare note is expected only
            // for keys starting with 0, so types 11 to 13 hide it.
            trip.addProperty("min_fare_applied", 1);
            reopenInvoice();
            // The key is passed as the assertion message, so a failure names its case.
            assertEquals(label.getKey(), label.getValue(), text(home, R.id.tvInvoiceTripType));
            assertEquals(label.getKey(), label.getKey().startsWith("0") ? "Minimum fare \u20B990.00 applied" : null,
                    text(home, R.id.tvInvoiceMinFareApplied));
        }
        RecyclerView lines = (RecyclerView) home.findViewById(R.id.rcvInvoice);
        int marked = 0;
        // Only the laid-out children are checked: exactly one row, the referral one, shows the
        // discount view, and at least four rows must exist.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i);
            boolean referral = ((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals("Referral bonus");
            assertEquals(referral, row.findViewById(R.id.tvDiscount).getVisibility() == View.VISIBLE);
            marked += referral ? 1 : 0;
        }
        assertEquals(1, marked);
        assertTrue(lines.getChildCount() >= 4);
    }

    @Test
    public void refusedSubmitShowsTheServerErrorAndStays() throws Exception {
        toInvoice(0);
        assertEquals("Pay with card", text(home, R.id.tvPaymentWith));
        // The card invoice opens the payment-pending dialog (see PendingPaymentTest) first, and
        // its negative button closes it before Done is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogNegative).performClick();
        clickDone();
        // The server refuses the submit, so the toast shows its error code, and the invoice stays
        // without feedback opening.
        waitFor(() -> "Error 493".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment("InvoiceFragment"));
        assertFalse(fragment("FeedbackFragment"));
    }
}
