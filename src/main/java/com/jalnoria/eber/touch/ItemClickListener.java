package com.jalnoria.eber.touch;

import android.view.View;

/**
 * Tap and long press on a list row, with the row's adapter position.
 */
public interface ItemClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
