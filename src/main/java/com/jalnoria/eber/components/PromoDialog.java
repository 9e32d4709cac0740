/*
 * A dialog with one text field and two buttons, whose actions subclasses supply. The constructor
 * inflates the layout and fills in the title, hint and button labels. It sends the positive button
 * to onPositiveClick with the field, the negative button to onNegativeClick, and a cancel to
 * onDialogCancel. Neither button closes the dialog by itself, so a subclass must dismiss it when
 * it is done.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jalnoria.eber.R;

/**
 * One text field (e.g. a promo code) with a positive and a negative button. When cancelable, a
 * back press or an outside tap closes it and calls onDialogCancel.
 */
public abstract class PromoDialog extends Dialog {
    private MyFontEdittextView codeInput;

    public PromoDialog(Context context, String title, String positiveText, String negativeText,
                       String hint, boolean cancelable) {
        super(context);
        // A window feature must be requested before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo);
        // These casts expect dialog_promo to declare these custom view types; any other view type
        // fails here with ClassCastException.
        codeInput = (MyFontEdittextView) findViewById(R.id.etPromoCode);
        MyFontButton positiveButton = (MyFontButton) findViewById(R.id.btnPromoApply);
        MyFontButton negativeButton = (MyFontButton) findViewById(R.id.btnPromoCancel);
        ((MyFontTextView) findViewById(R.id.tvPromoTitle)).setText(title);
        codeInput.setHint(hint);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field itself is passed so the subclass can read its text or show an error on
                // it while the dialog stays open.
                onPositiveClick(codeInput);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeClick();
            }
        });
        setCancelable(cancelable);
        // Dialog calls this listener from cancel() (back press or outside tap), not from
        // dismiss(), so closing through a button reaches onDialogCancel only if the subclass calls
        // cancel().
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onDialogCancel();
            }
        });
    }

    /**
     * Callers pass text flags (e.g. TYPE_TEXT_FLAG_CAP_CHARACTERS); the field stays a text field.
     */
    public void setInputType(int inputType) {
        // OR keeps the text class while adding flags; for example, TYPE_TEXT_FLAG_CAP_CHARACTERS
        // (0x1000) gives 0x1001.
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
    }

    public abstract void onPositiveClick(EditText editText);

    public abstract void onNegativeClick();

    public abstract void onDialogCancel();
}
