/*
 * A waiting screen with one wired button that calls onConfirm. The dialog does not dismiss itself,
 * so the subclass decides when to close it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.jalnoria.eber.R;

/**
 * Shown while a ride request waits for a driver; its button cancels the request.
 */
public abstract class CancelTripDialog extends Dialog {

    public CancelTripDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_trip);
        findViewById(R.id.btnCancelTrip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });
        // Back and outside taps don't close it, so it ends only through onConfirm or code.
        setCancelable(false);
    }

    public abstract void onConfirm();
}
