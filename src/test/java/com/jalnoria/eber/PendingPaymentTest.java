/*
 * Checks the payment-pending dialog that a card ride's invoice shows while the backend rejects
 * payments. Try again opens the payment screen, and when that screen returns, the app retries
 * until the backend accepts and then closes the dialog. A second test makes the retry, the invoice
 * submit and the invoice load each fail once, and checks that no progress dialog stays open.
 * tryAgain feeds RESULT_OK back through Robolectric's shadow, so no payment activity actually
 * runs.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PendingPaymentTest extends InvoiceChatBase {

    /**
     * Callers rely on some dialog having been shown already, because dialog.isShowing() is called
     * whatever getLatestDialog returned.
     */
    private static boolean pendingDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvDialogTitle);
        return dialog.isShowing() && title != null && title.getText().toString().equals("Payment pending");
    }

    /** Try again on the open dialog; returns from the payment screen it opened. */
    private void tryAgain() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        // Try again closes the dialog at once, before the payment screen returns.
        assertFalse(pendingDialogShown());
        IntentForResult payment = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        assertTrue(payment.intent.getBooleanExtra("is_from_invoice", false));
        // Only the low 16 bits of the request code are compared, so any bits above them do not
        // affect the check.
        assertEquals(1001, payment.requestCode & 0xffff);
        // Returning RESULT_OK to the home screen is what makes the app retry the pending payment.
        shadowOf(home).receiveResult(payment.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void unpaidCardTripAsksUntilThePaymentGoesThrough() throws Exception {
        toInvoice(0);
        assertTrue(pendingDialogShown());
        tryAgain();
        // Payments still fail, so the retry brings the dialog back and the trip stays unpaid.
        waitFor(PendingPaymentTest::pendingDialogShown);
        assertFalse(backend.currentTrip().get("is_paid").getAsBoolean());
        backend.setPaymentsSucceed(true);
        tryAgain();
        waitFor(() -> backend.currentTrip().get("is_paid").getAsBoolean() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pendingDialogShown());
    }

    @Test
    public void failedRequestsLeaveNoSpinner() throws Exception {
        toInvoice(0);
        // Each name fails once, in the order the test reaches them: the payment retry after Try
        // again, then the submit from Done.
        backend.failNext.addAll(Arrays.asList("pay_pending_payment", "user_submit_invoice"));
        tryAgain();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        clickDone();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(fragment("InvoiceFragment"));
        // A fresh start whose invoice load fails must still settle on the invoice with no spinner
        // left open.
        backend.failNext.add("getuserinvoice");
        startApp();
        waitFor(() -> fragment("InvoiceFragment") && !ShadowDialog.getLatestDialog().isShowing());
    }
}
