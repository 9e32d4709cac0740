/*
 * Shows or hides a top sheet by moving it vertically: a translation of 0 is expanded, and minus
 * its height is collapsed. from() fetches or attaches the behavior and records the view.
 * onLayoutChild re-applies the translation for the current state after each layout unless a slide
 * is running. setState animates from the current translation to the target and reports progress
 * and the final state through the optional callback. The state starts collapsed, so the sheet is
 * out of sight after its first layout.
 */
package com.jalnoria.eber.components.TopSheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps a sheet at the top of a CoordinatorLayout either expanded (fully shown) or collapsed
 * (moved up out of sight), sliding between the two when the state is set.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    /**
     * Any value other than STATE_EXPANDED is treated as collapsed when the target translation is
     * chosen.
     */
    private int state = STATE_COLLAPSED;
    private V sheet;
    private TopSheetCallback callback;
    private ValueAnimator animator;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behavior of a direct child of a CoordinatorLayout; one is attached if the layout gave none.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        // A missing behavior, or one of another type, is replaced; the view must carry
        // CoordinatorLayout.LayoutParams or the cast above throws.
        if (!(params.getBehavior() instanceof TopSheetBehavior)) {
            params.setBehavior(new TopSheetBehavior<V>());
        }
        TopSheetBehavior<V> behavior = (TopSheetBehavior<V>) params.getBehavior();
        // Recording the view here lets setState work before the first layout pass.
        behavior.sheet = view;
        return behavior;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent lays the child out first, so getHeight below is current.
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        // Skipped during a slide so a layout pass does not snap the sheet to its end position; for
        // example, with height 300, collapsed gives -300.
        if (animator == null || !animator.isRunning()) {
            child.setTranslationY(state == STATE_EXPANDED ? 0 : -child.getHeight());
        }
        // Returning true tells CoordinatorLayout the child is already laid out.
        return true;
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void setState(final int newState) {
        // Setting the same state again does nothing and fires no callback.
        if (newState == state) {
            return;
        }
        // The state changes at once, so getState reports the target during the slide.
        state = newState;
        if (animator != null) {
            // Listeners are removed before cancel so the cancelled animation's onAnimationEnd does
            // not report a state that has been replaced.
            animator.removeAllListeners();
            animator.cancel();
        }
        // Starting from the current translation lets an interrupted slide reverse smoothly from
        // wherever it stopped.
        animator = ValueAnimator.ofFloat(sheet.getTranslationY(),
                newState == STATE_EXPANDED ? 0 : -sheet.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                sheet.setTranslationY(y);
                // The height check avoids division by zero before layout; for example, height 300
                // and y = -150 give 1 + (-150/300) = 0.5.
                if (callback != null && sheet.getHeight() > 0) {
                    // 1 when fully shown, 0 when out of sight
                    callback.onSlide(sheet, 1 + y / sheet.getHeight());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    // newState is the final parameter captured for this animation, so each end
                    // reports its own target.
                    callback.onStateChanged(sheet, newState);
                }
            }
        });
        animator.start();
    }

    public abstract static class TopSheetCallback {

        public abstract void onStateChanged(View topSheet, int newState);

        public abstract void onSlide(View topSheet, float slideOffset);
    }
}
