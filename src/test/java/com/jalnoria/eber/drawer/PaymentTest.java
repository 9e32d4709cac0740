/*
 * Robolectric tests of the payment screen against the test backend. Two cards are stored through
 * the API before each test, then the screen is opened either from the drawer or as if from an
 * invoice. The first test checks card rows, the default marker, deletion and the wallet history.
 * The second checks that picking a card while opened with is_from_invoice finishes the screen with
 * RESULT_OK. After each UI action, serverCards re-reads the server, so assertions check what was
 * sent and not only what is drawn.
 */
package com.jalnoria.eber.drawer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.data.model.Card;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends DrawerTestBase {
    @Before
    public void addCards() throws Exception {
        // Order matters: the Visa card is added first and is expected as row 0 and as the initial
        // selection.
        call(api.addCard(json(user("card_number", "4242424242424242", "card_type", "Visa"))));
        call(api.addCard(json(user("card_number", "5555555555554444", "card_type", "Mastercard"))));
    }

    private List<Card> serverCards() throws Exception {
        return call(api.getCards(json(user()))).getCards();
    }

    @Test
    public void selectsAndDeletesCardsAndShowsTheWallet() throws Exception {
        // Payments succeed only for the wallet top-up. The finally block sets the flag back to
        // false even if the call throws.
        backend.setPaymentsSucceed(true);
        try {
            call(api.addWalletAmount(json(user("wallet", 100))));
        } finally {
            backend.setPaymentsSucceed(false);
        }
        PaymentActivity screen = openFromDrawer(1, PaymentActivity.class);
        // The list helper is given the row count it must reach, here 2 for the cards added in
        // addCards.
        RecyclerView cards = list(screen, R.id.rcvCards, 2);
        assertEquals("****4242", text(row(cards, 0), R.id.tvCardNo));
        assertTrue(shown(row(cards, 0), R.id.ivSelected));
        assertFalse(shown(row(cards, 1), R.id.ivSelected));

        click(row(cards, 1), R.id.llCreditCard);
        // Both rows are checked, so a screen that marks both cards as selected fails the
        // condition.
        idle(() -> shown(row(cards, 1), R.id.ivSelected) && !shown(row(cards, 0), R.id.ivSelected));
        // Index 1 is the Mastercard; the selection must reach the server as isDefault 1, not just
        // change the tick.
        assertEquals(1, serverCards().get(1).getIsDefault());
        // Opened from the drawer, choosing a card must not close the screen, unlike the invoice
        // case.
        assertFalse(screen.isFinishing());

        click(row(cards, 0), R.id.ivDelete);
        // After the delete, the list must shrink to 1 row, and the remaining Mastercard becomes
        // row 0.
        list(screen, R.id.rcvCards, 1);
        assertEquals("****4444", text(row(cards, 0), R.id.tvCardNo));
        assertEquals(1, serverCards().size());
        // substring(12) of the 16-digit number keeps its last four digits, "4444".
        assertEquals("5555555555554444".substring(12), serverCards().get(0).getLastFour());

        RecyclerView history = list(screen, R.id.rcvWalletHistory, 1);
        // The 100 top-up is shown signed, with two decimals and the currency code.
        assertEquals("+100.00 INR", text(row(history, 0), R.id.tvTransactionAmount));
        assertEquals("Added by card", text(row(history, 0), R.id.tvTransactionState));
    }

    @Test
    public void returnsToTheInvoiceWithTheChosenCard() throws Exception {
        // The is_from_invoice extra is what makes a card pick end the screen. The screen is built
        // directly rather than from the drawer so the extra can be passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("is_from_invoice", true);
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        RecyclerView cards = list(screen, R.id.rcvCards, 2);
        click(row(cards, 1), R.id.llCreditCard);
        idle(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, serverCards().get(1).getIsDefault());
    }
}
