/*
 * A two-button prompt without a title, with both buttons always shown. One onClick routes taps by
 * view id, and neither callback dismisses the dialog.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.jalnoria.eber.R;

/**
 * A message with a left and a right button, each given its text.
 */
public abstract class ConfirmDialog2 extends Dialog implements View.OnClickListener {

    public ConfirmDialog2(Context context, String message, String leftText, String rightText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm2);
        MyFontButton leftButton = (MyFontButton) findViewById(R.id.btnDialogLeft);
        MyFontButton rightButton = (MyFontButton) findViewById(R.id.btnDialogRight);
        ((MyFontTextView) findViewById(R.id.tvDialogMessage)).setText(message);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Back and outside taps are ignored, so a button handler or other code must close it.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Only the right button is checked by id; the left button is the only other registered
        // view, so its taps reach onLeftButtonClick.
        if (view.getId() == R.id.btnDialogRight) {
            onRightButtonClick();
        } else {
            onLeftButtonClick();
        }
    }

    public abstract void onRightButtonClick();

    public abstract void onLeftButtonClick();
}
