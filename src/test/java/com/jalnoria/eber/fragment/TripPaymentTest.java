/*
 * Tests payment type and promo code handling during a trip. The first test tries to switch from
 * cash to card and expects cash to stay both when the request fails and when the server refuses
 * it. The second reads the city's promo-for-card flag at start, applies a promo, and switches to
 * card, which voids it. It then enables promos for card and removes a promo after a failed first
 * removal. Results are checked on the backend trip, TripSession and the on-screen labels.
 */
package com.jalnoria.eber.fragment;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalnoria.eber.R;
import com.jalnoria.eber.data.preferences.TripSession;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripPaymentTest extends TripTestBase {

    /**
     * Reads an integer field of the trip as the backend now holds it.
     */
    private int tripValue(String key) {
        return backend.currentTrip().get(key).getAsInt();
    }

    private void applyPromo(Dialog promo, String code) {
        ((EditText) promo.findViewById(R.id.etPromoCode)).setText(code);
        promo.findViewById(R.id.btnPromoApply).performClick();
    }

    @Test
    public void refusedOrFailedCardRestoresCash() throws Exception {
        openTrip();
        assertEquals(string(R.string.text_cash), text(R.id.tvSelectPayment));
        // The first change request fails and closes its dialog. The second is refused with error
        // 492; cash stays selected both times.
        backend.failNext.add("userchangepaymenttype");
        activity.findViewById(R.id.ivBtnCard).performClick();
        await(() -> !dialog().isShowing());
        assertEquals(string(R.string.text_cash), text(R.id.tvSelectPayment));
        activity.findViewById(R.id.ivBtnCard).performClick();
        await(() -> toast().equals(activity.getString(R.string.msg_error_code, 492)));
        assertEquals(string(R.string.text_cash), text(R.id.tvSelectPayment));
        // The session's payment type must remain 1, matching the cash label.
        assertEquals(1, TripSession.getInstance().getPaymentType());
    }

    @Test
    public void promoAndPaymentTypeFollowCitySettings() throws Exception {
        JsonObject city = (JsonObject) field(backend.store, "city");
        city.addProperty("is_promo_apply_for_card", 0);
        post("addcard", "card_number", "4242424242424242", "card_type", "Visa");
        startApp();
        shadowOf(locationManager()).simulateLocation(here());
        await(() -> prefs.getPromoApplyForCard() == 0);
        city.addProperty("is_promo_apply_for_card", 1);
        backend.acceptTrip();
        awaitTrip();

        tap(R.id.ivBtnPromo);
        Dialog promo = dialog();
        // An empty code is refused locally with a toast. "NOPE" reaches the server, is refused
        // with 473, and leaves the dialog open.
        applyPromo(promo, "");
        assertEquals(string(R.string.text_enter_promo_code), toast());
        applyPromo(promo, "NOPE");
        await(() -> toast().equals(activity.getString(R.string.msg_error_code, 473)));
        assertTrue(promo.isShowing());
        // The failed apply closes the dialog. The same dialog object is then used again, and this
        // time the promo is marked used.
        backend.failNext.add("apply_promo_code");
        applyPromo(promo, "SAVE10");
        await(() -> !dialog().isShowing());
        applyPromo(promo, "SAVE10");
        await(() -> TripSession.getInstance().getIsPromoUsed() == 1);
        assertTrue(text(R.id.ivBtnPromo).startsWith(string(R.string.text_promo_applied)));

        // With a promo in use and card promos off, changing payment first warns that the promo is
        // void. Confirming and picking card sets payment_type 0 and clears is_promo_used on the
        // backend.
        tap(R.id.ivSelectPayment);
        assertEquals(string(R.string.msg_promo_void), dialogText(dialog(), R.id.tvDialogMessage));
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        dialog().findViewById(R.id.tvPaymentCard).performClick();
        await(() -> tripValue("payment_type") == 0 && tripValue("is_promo_used") == 0);
        await(() -> text(R.id.ivBtnPromo).equals(string(R.string.text_have_promocode)));
        assertEquals(string(R.string.text_card), text(R.id.tvSelectPayment));

        prefs.setPromoApplyForCard(1);
        // With card promos now allowed in preferences, the trip start broadcast must leave the
        // session's promo flag at 0 before a fresh apply.
        broadcast("eber.client.TRIP_START");
        await(() -> TripSession.getInstance().getIsPromoUsed() == 0);
        tap(R.id.ivBtnPromo);
        applyPromo(dialog(), "SAVE10");
        await(() -> TripSession.getInstance().getIsPromoUsed() == 1);
        // The first removal fails and closes the dialog. The second tap removes the promo on the
        // backend and resets the label.
        backend.failNext.add("remove_promo_code");
        tap(R.id.ivBtnPromo);
        await(() -> !dialog().isShowing());
        tap(R.id.ivBtnPromo);
        await(() -> tripValue("is_promo_used") == 0 && text(R.id.ivBtnPromo).equals(string(R.string.text_have_promocode)));
    }
}
