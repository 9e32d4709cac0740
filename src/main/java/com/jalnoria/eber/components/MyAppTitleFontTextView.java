/*
 * Adds nothing to AppCompatTextView; its three constructors pass straight through, so layouts can
 * name it while it draws text exactly like the base view.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view for titles and amounts; it keeps the system font.
 */
public class MyAppTitleFontTextView extends AppCompatTextView {

    public MyAppTitleFontTextView(Context context) {
        super(context);
    }

    /**
     * This is the constructor layout inflation calls, with the XML attributes.
     */
    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAppTitleFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
