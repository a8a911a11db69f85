/*
 * Runs a red dot burst animation on a RedDotView inside a live activity. It checks that drawing
 * the view starts the animator and that 600 ms of main-looper time later it has finished at
 * fraction 1. It also checks that the view's onAnimatorEnd ran exactly once and that the dot
 * bitmap handed to the animator has been recycled.
 */
package com.quavatro.cyvozo.mechanism.red.dot.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RedDotAnimatorTest {

    @Test
    public void burstsOnTheViewUntilItEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] ends = {0};
        // The anonymous subclass counts onAnimatorEnd calls and still calls the base version, so
        // the view's own end handling keeps running.
        RedDotView view = new RedDotView(activity) {
            @Override
            public void onAnimatorEnd() {
                ends[0]++;
                super.onAnimatorEnd();
            }
        };
        activity.setContentView(view);
        Bitmap dot = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        RedDotAnimator animator = new RedDotAnimator(dot, new PointF(30, 15), view);
        float[] last = {0};
        animator.addUpdateListener(a -> last[0] = a.getAnimatedFraction());

        view.setAnimator(animator);
        Bitmap frame = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        // The started check follows this draw, so the animator is expected to start from the view
        // being drawn into the off-screen bitmap.
        view.draw(new Canvas(frame));
        assertTrue(animator.isStarted());
        // Advances the paused main looper's clock by 600 ms, which the test expects to outlast the
        // whole animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertFalse(animator.isRunning());
        assertEquals(1f, last[0], 0f);
        assertEquals(1, ends[0]);
        assertTrue(dot.isRecycled());
    }
}
