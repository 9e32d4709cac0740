package com.jalnoria.eber.adapter;

import com.github.rahatarmanahmed.cpv.CircularProgressViewListener;

/**
 * A CircularProgressViewListener whose callbacks all do nothing, for callers that must supply a
 * listener but ignore its events.
 */
public class NoOpPaymentListener implements CircularProgressViewListener {

    @Override
    public void onProgressUpdate(float progress)
    {}

    @Override
    public void onProgressUpdateEnd(float progress)
    {

    }

    @Override
    public void onModeChanged(boolean isIndeterminate)
    {

    }

    @Override
    public void onAnimationReset()
    {

    }
}
