/*
 * A one-button notice: OK calls onOkClick, and the dialog does not dismiss itself, so the subclass
 * closes it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.jalnoria.eber.R;

/**
 * A message with one OK button.
 */
public abstract class MessageDialog extends Dialog {
    /**
     * Kept so setMessage can replace the text while the dialog is shown.
     */
    private MyFontTextView messageText;

    public MessageDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        messageText = (MyFontTextView) findViewById(R.id.tvDialogMessage);
        messageText.setText(message);
        findViewById(R.id.btnDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClick();
            }
        });
        // Back and outside taps are ignored.
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public abstract void onOkClick();
}
