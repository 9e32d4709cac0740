package com.jalnoria.eber.touch;

/**
 * Progress reported by the circular progress view shown while a payment is being made.
 */
public interface PaymentListener {
    void onProgressUpdate(float progress);

    void onProgressUpdateEnd(float progress);

    void onModeChanged(boolean isIndeterminate);

    void onAnimationReset();
}
