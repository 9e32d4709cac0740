/*
 * Shows card and cash as two tappable texts and reports the chosen type to onPaymentTypeSelected.
 * It does not dismiss itself, and until setPaymentOptions is called both options show.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.jalnoria.eber.R;

/**
 * Lets the user pick how to pay: type 0 is card, 1 is cash.
 */
public abstract class PaymentTypeDialog extends Dialog implements View.OnClickListener {
    private MyFontTextView cardText;
    private MyFontTextView cashText;

    public PaymentTypeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_type);
        cardText = (MyFontTextView) findViewById(R.id.tvPaymentCard);
        cashText = (MyFontTextView) findViewById(R.id.tvPaymentCash);
        cardText.setOnClickListener(this);
        cashText.setOnClickListener(this);
    }

    /**
     * Shows only the types the settings allow (0 = not allowed).
     */
    public void setPaymentOptions(int card, int cash) {
        // A hidden option gets View.GONE, so it takes no space; any nonzero value shows it, so (1,
        // 0) leaves only card.
        cardText.setVisibility(card == 0 ? View.GONE : View.VISIBLE);
        cashText.setVisibility(cash == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Any tap that isn't on the card text is reported as 1, cash; only the two texts have this
        // listener.
        onPaymentTypeSelected(view.getId() == R.id.tvPaymentCard ? 0 : 1);
    }

    public abstract void onPaymentTypeSelected(int paymentType);
}
