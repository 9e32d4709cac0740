package com.jalnoria.eber.adapter;

import com.jalnoria.eber.touch.PaymentListener;

/**
 * A PaymentListener whose callbacks all do nothing, for callers that must supply a listener but
 * ignore its events.
 */
public class NoOpPaymentListener implements PaymentListener {

    @Override
    public void onTotalAmount(float totalAmount)
    {}

    @Override
    public void onDividerAmount(float deviderAmount)
    {

    }

    @Override
    public void onSliderEnabled(boolean isSliderEnable)
    {

    }

    @Override
    public void onComplete()
    {

    }
}
