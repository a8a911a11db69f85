/*
 * Provides the splash view that Flutter shows before its first frame: a FrameLayout whose
 * background is a drawable layering four bitmap resources. The start time is taken when the object
 * is constructed, so the minimum display time counts from construction, not from when the view
 * appears. When Flutter is ready, transitionToFlutter waits out whatever remains of 1.5 s, fades
 * the view out over 500 ms, and only then runs the action that hands control to Flutter.
 */
package com.sytenia.yimi.nativeui;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.sytenia.yimi.R;

import io.flutter.embedding.android.SplashScreen;

public class NativeSplashScreen implements SplashScreen {
    /**
     * Wall-clock time captured in the constructor; transitionToFlutter measures the 1.5 s minimum
     * against it.
     */
    private long startTimeMillis;
    /**
     * Set only by createSplashView; while it is null, transitionToFlutter has nothing to fade.
     */
    private View splashView;

    public NativeSplashScreen() {
        startTimeMillis = System.currentTimeMillis();
    }

    @Nullable
    @Override
    public View createSplashView(@NonNull Context context, @Nullable Bundle savedInstanceState) {
        splashView = new FrameLayout(context);
        splashView.setBackground(new LaunchBackgroundDrawable(context));
        return splashView;
    }

    @Override
    public void transitionToFlutter(@NonNull Runnable action) {
        // No splash view was created, so control passes to Flutter at once with no fade.
        if (splashView == null) {
            action.run();
            return;
        }
        // keep the splash visible for at least 1.5s, then fade it out
        long delay = startTimeMillis + 1500 - System.currentTimeMillis();
        // Once more than 1.5 s has passed the raw delay is negative and is clamped to zero.
        // Example: created at t=0 and called at t=400 ms gives 1100 ms; called at t=2000 ms gives
        // -500, which becomes 0.
        delay = Math.max(delay, 0);
        // The action runs from the listener, so Flutter takes over only after the 500 ms fade to
        // transparent has finished.
        splashView.animate().setStartDelay(delay).alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                action.run();
            }

            // A cancelled fade still runs the action, so the hand-off to Flutter happens whether
            // or not the animation completes.
            @Override
            public void onAnimationCancel(Animator animation) {
                action.run();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Keeps the interface's default behaviour.
     */
    @Override
    public boolean doesSplashViewRememberItsTransition() {
        return SplashScreen.super.doesSplashViewRememberItsTransition();
    }

    /**
     * Keeps the interface's default behaviour for saved splash state.
     */
    @Override
    public Bundle saveSplashScreenState() {
        return SplashScreen.super.saveSplashScreenState();
    }


    /**
     * Lays out the background to fill the bounds and three part images stretched to the full
     * width, each keeping its own aspect ratio. The source rects hold each bitmap's full pixel
     * size; the destination rects are recomputed in onBoundsChange.
     */
    class LaunchBackgroundDrawable extends Drawable {
        private final Paint paint = new Paint();
        private Bitmap bgBitmap;
        private Bitmap part1Bitmap;
        private Bitmap part2Bitmap;
        private Bitmap part3Bitmap;
        private final Rect bgSrcRect = new Rect();
        private final Rect part1SrcRect = new Rect();
        private final Rect part2SrcRect = new Rect();
        private final Rect part3SrcRect = new Rect();
        private final Rect bgDstRect = new Rect();
        private final Rect part1DstRect = new Rect();
        private final Rect part2DstRect = new Rect();
        private final Rect part3DstRect = new Rect();

        /**
         * Decodes each resource once. If any step throws, the exception is swallowed: that bitmap
         * and every later one stay null and their source rects stay empty.
         */
        LaunchBackgroundDrawable(Context context) {
            Resources rs = context.getResources();
            try {
                bgBitmap = BitmapFactory.decodeResource(rs, R.drawable.launch_bg_year);
                bgSrcRect.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
                part1Bitmap = BitmapFactory.decodeResource(rs, R.drawable.launch_part1);
                part1SrcRect.set(0, 0, part1Bitmap.getWidth(), part1Bitmap.getHeight());
                part2Bitmap = BitmapFactory.decodeResource(rs, R.drawable.launch_part2);
                part2SrcRect.set(0, 0, part2Bitmap.getWidth(), part2Bitmap.getHeight());
                part3Bitmap = BitmapFactory.decodeResource(rs, R.drawable.launch_part3);
                part3SrcRect.set(0, 0, part3Bitmap.getWidth(), part3Bitmap.getHeight());
            } catch (Exception e) {

            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Draw order sets stacking: background first, then part1, part2 and part3, each
            // painted over the ones before it. Any null bitmap is skipped.
            if (bgBitmap != null) {
                canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, paint);

            }
            if (part1Bitmap != null) {
                canvas.drawBitmap(part1Bitmap, part1SrcRect, part1DstRect, paint);
            }
            if (part2Bitmap != null) {
                canvas.drawBitmap(part2Bitmap, part2SrcRect, part2DstRect, paint);
            }
            if (part3Bitmap != null) {
                canvas.drawBitmap(part3Bitmap, part3SrcRect, part3DstRect, paint);
            }


        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Zero-size or null bounds leave every destination rect at its previous value.
            if (bounds == null || bounds.width() <= 0 || bounds.height() <= 0) {
                return;
            }

            bgDstRect.set(bounds);

            // The height/width ratio keeps part3's proportions at full width. Example: a 1080x540
            // source on 1080x1920 bounds gives a height of 540, so the rect spans y=1380 to 1920,
            // anchored at the bottom.
            double part3ScaleFactor = part3SrcRect.height() * 1.0 / part3SrcRect.width();
            int part3Height = (int) (bounds.width() * part3ScaleFactor);
            part3DstRect.set(0, bounds.height() - part3Height, bounds.width(), bounds.height());


            double part2ScaleFactor = part2SrcRect.height() * 1.0 / part2SrcRect.width();
            int part2Height = (int) (bounds.width() * part2ScaleFactor);
            // part2 is anchored at the top edge.
            part2DstRect.set(0, 0, bounds.width(), part2Height);


            double part1ScaleFactor = part1SrcRect.height() * 1.0 / part1SrcRect.width();
            // Reads part2DstRect, so part2's rect must be set first. part1 starts at 80% of
            // part2's height and overlaps part2's lower part. Example: part2 height 600 puts
            // part1's top at 480.
            int part1Top = (int) (part2DstRect.height() * 0.8);
            int part1Height = (int) (bounds.width() * part1ScaleFactor);
            part1DstRect.set(0, part1Top, bounds.width(), part1Top + part1Height);
        }

        /**
         * Alpha and colour filter requests are not applied; the paint is used as constructed.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reports translucency, so the system does not treat the drawable as fully opaque.
            return PixelFormat.TRANSLUCENT;
        }


    }


}
