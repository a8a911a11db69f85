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

/**
 * Plays a bitmap as a grid of coloured dots that shrink to nothing over 500 ms. The owning view
 * must call draw from its own drawing pass, because each update only invalidates that view.
 */
public class RedDotAnimator extends ValueAnimator {

    private WeakReference<RedDotView> viewRef;
    private Particle[][] particles;

    public RedDotAnimator(Bitmap bitmap, PointF pointF, RedDotView redDotView) {
        // Held weakly so a running animation does not keep the view alive. Once the view is gone
        // or hidden, the next update cancels the animation.
        this.viewRef = new WeakReference(redDotView);
        setFloatValues(new float[]{0.0f, 1.0f});
        setDuration(500);
        // createParticles recycles the bitmap, so the caller must not use it after constructing
        // this animator.
        this.particles = createParticles(bitmap, pointF);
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
        addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                RedDotView redDotView = RedDotAnimator.this.viewRef.get();
                if (redDotView != null) {
                    redDotView.onAnimatorEnd();
                }
            }
        });
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < this.particles.length; i++) {
            for (int i2 = 0; i2 < this.particles[i].length; i2++) {
                // The animated value runs from 0 to 1, so each particle's radius shrinks linearly
                // from f to 0.
                this.particles[i][i2].draw(Float.parseFloat(getAnimatedValue().toString()), canvas);
            }
        }
    }

    private Particle[][] createParticles(Bitmap bitmap, PointF pointF) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // f is both the grid spacing and the dot radius: a sixth of the shorter side. A 60x30
        // bitmap gives f = 5 and a grid of 6 rows by 12 columns.
        float f = ((float) Math.min(width, height)) / 6.0f;
        // This offset centres the grid on pointF rather than placing its corner there.
        float width2 = pointF.x - (((float) bitmap.getWidth()) / 2.0f);
        float height2 = pointF.y - (((float) bitmap.getHeight()) / 2.0f);
        Particle[][] particleArr = (Particle[][]) Array.newInstance(Particle.class, new int[]{(int) (((float) height) / f), (int) (((float) width) / f)});
        for (int i = 0; i < particleArr.length; i++) {
            for (int i2 = 0; i2 < particleArr[i].length; i2++) {
                Particle particle = new Particle();
                float f2 = ((float) i2) * f;
                float f3 = ((float) i) * f;
                // Each dot takes the colour of the top-left pixel of its cell.
                particle.color = bitmap.getPixel((int) f2, (int) f3);
                particle.x = width2 + f2;
                particle.y = height2 + f3;
                particle.radius = f;
                particle.range = Math.max(width, height);
                particleArr[i][i2] = particle;
            }
        }
        bitmap.recycle();
        return particleArr;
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

        public void draw(float f, Canvas canvas) {
            this.paint.setColor(this.color);
            // The shift is within ±0.05 * range per frame. Shifts add up across frames, so the
            // dots drift randomly. nextInt needs range > 0, which a non-empty bitmap gives.
            this.x += 0.1f * ((float) this.random.nextInt(this.range)) * (this.random.nextFloat() - 0.5f);
            this.y += 0.1f * ((float) this.random.nextInt(this.range)) * (this.random.nextFloat() - 0.5f);
            canvas.drawCircle(this.x, this.y, this.radius - (this.radius * f), this.paint);
        }
    }
}
