/*
 * Holds at most one animator: setting one starts it at once, and onDraw draws it while it is held.
 * onAnimatorEnd drops it and invalidates, so the next draw leaves the view empty.
 */
package com.quavatro.cyvozo.mechanism.red.dot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a running RedDotAnimator and drops it when it ends.
 */
public class RedDotView extends View {
    private RedDotAnimator animator;

    public RedDotView(Context context) {
        super(context);
    }

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimator(RedDotAnimator animator) {
        this.animator = animator;
        animator.start();
    }

    public void onAnimatorEnd() {
        animator = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            animator.draw(canvas);
        }
    }
}
