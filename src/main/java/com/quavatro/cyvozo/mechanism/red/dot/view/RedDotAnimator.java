/*
 * Breaks a bitmap into a grid of coloured dots centred on a point and animates them shrinking and
 * scattering over 500 ms. The constructor samples the bitmap once into particles and then recycles
 * it, so only the dot colours survive. While the animation runs, the update listener invalidates
 * the host view on every frame and draw paints every particle at the current progress. If the view
 * is collected or hidden, the animation cancels itself. When the animation ends, the view's
 * onAnimatorEnd is called if the view still exists.
 */
package com.quavatro.cyvozo.mechanism.red.dot.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Random;

public class RedDotAnimator extends ValueAnimator {

    /**
     * Held weakly so a running animation does not keep a detached view in memory.
     */
    private WeakReference<RedDotView> viewRef;
    private Particle[][] particles;

    public RedDotAnimator(Bitmap bitmap, PointF center, RedDotView redDotView) {
        this.viewRef = new WeakReference(redDotView);
        setFloatValues(new float[]{0.0f, 1.0f});
        setDuration(500);
        this.particles = createParticles(bitmap, center);
        addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RedDotView redDotView = RedDotAnimator.this.viewRef.get();
                if (redDotView == null || !redDotView.isShown()) {
                    RedDotAnimator.this.cancel();
                } else {
                    redDotView.invalidate();
                }
            }
        });
        // ValueAnimator also calls onAnimationEnd after cancel, so the view is told the animation
        // ended whether it finished or was cancelled by the update listener.
        addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                RedDotView redDotView = RedDotAnimator.this.viewRef.get();
                if (redDotView != null) {
                    redDotView.onAnimatorEnd();
                }
            }
        });
    }

    /**
     * Draws one frame on the given canvas, and each call also moves every particle, so drawing the
     * same frame twice moves the dots twice.
     */
    public void draw(Canvas canvas) {
        for (int row = 0; row < this.particles.length; row++) {
            for (int column = 0; column < this.particles[row].length; column++) {
                // The animated value runs from 0 to 1, so each particle's radius shrinks linearly
                // from cellSize to 0.
                this.particles[row][column].draw(Float.parseFloat(getAnimatedValue().toString()), canvas);
            }
        }
    }

    private Particle[][] createParticles(Bitmap bitmap, PointF center) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // cellSize is both the grid spacing and the dot radius: a sixth of the shorter side. A
        // 60x30 bitmap gives cellSize = 5 and a grid of 6 rows by 12 columns.
        float cellSize = Math.min(width, height) / 6.0f;
        // This offset centres the grid on center rather than placing its corner there.
        float left = center.x - (bitmap.getWidth() / 2.0f);
        float top = center.y - (bitmap.getHeight() / 2.0f);
        // Rows and columns come from truncating each side divided by cellSize, so the shorter side
        // always gets six cells. A 50x30 bitmap gets cellSize 5, 6 rows and 10 columns.
        Particle[][] grid = (Particle[][]) Array.newInstance(Particle.class, new int[]{(int) (height / cellSize), (int) (width / cellSize)});
        for (int row = 0; row < grid.length; row++) {
            for (int column = 0; column < grid[row].length; column++) {
                Particle particle = new Particle();
                float cellX = column * cellSize;
                float cellY = row * cellSize;
                // Each dot takes the colour of its cell's top-left pixel; (columns-1)*cellSize
                // stays below the width, so the sample stays inside the bitmap.
                particle.color = bitmap.getPixel((int) cellX, (int) cellY);
                particle.x = left + cellX;
                particle.y = top + cellY;
                particle.radius = cellSize;
                particle.range = Math.max(width, height);
                grid[row][column] = particle;
            }
        }
        // The bitmap is recycled here, so the caller must not draw or read it after constructing
        // the animator.
        bitmap.recycle();
        return grid;
    }

    private class Particle {
        int color;
        Paint paint = new Paint();
        Random random;
        int range;
        float radius;
        float x;
        float y;

        Particle() {
            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.random = new Random();
        }

        public void draw(float progress, Canvas canvas) {
            this.paint.setColor(this.color);
            // The jitter adds up from frame to frame and stays within about ±0.05*range per draw;
            // for a 60-pixel range each step is at most 0.1*59*0.5 = 2.95 px.
            this.x += 0.1f * this.random.nextInt(this.range) * (this.random.nextFloat() - 0.5f);
            this.y += 0.1f * this.random.nextInt(this.range) * (this.random.nextFloat() - 0.5f);
            // Radius is cellSize*(1-progress), so at progress 0.5 a 5-pixel dot is drawn at 2.5.
            canvas.drawCircle(this.x, this.y, this.radius - (this.radius * progress), this.paint);
        }
    }
}
