/*
 * Builds a titled confirmation from the given texts and routes both buttons through one onClick,
 * which picks the callback by view id. Neither callback dismisses the dialog; subclasses do that.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.jalnoria.eber.R;

/**
 * A title, a message and two buttons. An empty negative text hides that button.
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so setMessage can change the text after the dialog is built.
     */
    private MyFontTextView messageText;

    public ConfirmDialog(Context context, String title, String message, String positiveText,
                         String negativeText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        messageText = (MyFontTextView) findViewById(R.id.tvDialogMessage);
        MyFontButton positiveButton = (MyFontButton) findViewById(R.id.btnDialogPositive);
        MyFontButton negativeButton = (MyFontButton) findViewById(R.id.btnDialogNegative);
        ((MyFontTextView) findViewById(R.id.tvDialogTitle)).setText(title);
        messageText.setText(message);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(this);
        // With a null or empty negative text the button is hidden and gets no listener, so only
        // onPositiveClick can fire.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(this);
        }
        // Back and outside taps are ignored, so the dialog closes only from code.
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Any id other than the positive button counts as negative; only the two buttons are
        // registered.
        if (view.getId() == R.id.btnDialogPositive) {
            onPositiveClick();
        } else {
            onNegativeClick();
        }
    }

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();
}
