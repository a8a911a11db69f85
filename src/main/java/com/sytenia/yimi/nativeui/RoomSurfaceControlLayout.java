/*
 * Sizes and positions the layout's first child, when it is a TextureView, so a video of known size
 * fits the container size given to setRealHW; it can also clip itself to a rounded rectangle.
 * setRealHW stores the sizes and requests a layout. Each onLayout rebuilds the clip path and runs
 * adjustVideoView, which skips invalid input and, when sizes already match, only notifies.
 * Otherwise adjustVideoView computes the child size, sets its LayoutParams and places it at an
 * offset chosen by showType, and the result goes to the LayoutCompleteListener. computeVideoSize
 * overwrites playerParentWidth and playerParentHeight with the child size, so later layouts start
 * from that result until setRealHW is called again.
 */
package com.sytenia.yimi.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class RoomSurfaceControlLayout extends FrameLayout {

    private static final String TAG = "RoomSurfaceControlLayout";
    /**
     * Container size from setRealHW; once computeVideoSize runs, these fields hold the computed
     * child size instead.
     */
    private float playerParentHeight;
    private float playerParentWidth;
    /**
     * Placement mode: 3 is the top-left corner, 1 is centred horizontally and aligned to the top,
     * 2 is shifted by the full overflow, and any other value is centred on both axes.
     */
    private int showType;
    private int videoWidth;
    private int videoHeight;
    private LayoutCompleteListener layoutCompleteListener;
    private SizeCalculator sizeCalculator;

    private Path roundPath;
    private RectF roundRect = new RectF();
    /**
     * Corner radius for the clip in draw; 0 turns clipping off.
     */
    private int roundRadius = 0;

    public RoomSurfaceControlLayout(Context context) {
        super(context);
        init();
    }

    public RoomSurfaceControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnLayoutCompleteListener(LayoutCompleteListener layoutCompleteListener) {
        this.layoutCompleteListener = layoutCompleteListener;
    }

    public void setSizeCalculator(SizeCalculator sizeCalculator) {
        this.sizeCalculator = sizeCalculator;
    }

    private String getObjectString() {
        return hashCode() + " ";
    }

    private void init(){
        // Clearing the will-not-draw flag makes the framework call this layout's draw override,
        // where the rounded clip is applied.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The path follows the current measured size and is rebuilt on every layout, so a change
        // in size or radius takes effect.
        roundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        roundPath = new Path();
        roundPath.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
        // Only the first child is adjusted, and only when it is a TextureView; other children keep
        // FrameLayout's own placement.
        if (getChildCount() >= 1) {
            View child = getChildAt(0);
            if (child instanceof TextureView) {
                adjustVideoView((TextureView) child);
            }
        }
    }

    public void setRealHW(int playerParenWidth, int playerParentHeight, int videoWidth, int videoHeight) {
        // Uses showType 0, which falls through to the centred placement.
        setRealHW(0, playerParenWidth, playerParentHeight, videoWidth, videoHeight);
    }

    public void setRealHW(int type, int playerParenWidth, int playerParentHeight, int videoWidth, int videoHeight) {
        this.showType = type;
        this.playerParentWidth = playerParenWidth;
        this.playerParentHeight = playerParentHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // The new sizes take effect only on the next onLayout.
        requestLayout();
    }

    private void adjustVideoView(final TextureView child) {
        // A missing child or any zero size leaves the child where FrameLayout placed it, and no
        // callback is sent.
        if (isLayoutInvalid(child)) return;
        if (isRatioMatched(child, getVideoRatio())) {
            notifyLayoutAtOrigin();
            return;
        }

        computeVideoSize(getVideoRatio(), child);
        applyLayoutParams(child);
        layoutVideoView(child);
    }

    private boolean isLayoutInvalid(TextureView child) {
        return child == null || getMeasuredWidth() == 0 || getMeasuredHeight() == 0 || videoHeight == 0 || videoWidth == 0 || playerParentWidth == 0 || playerParentHeight == 0;
    }

    private boolean isRatioMatched(TextureView child, float videoRatio) {
        // A match needs the height/width ratio within 0.05 of the container's ratio and the child
        // already measured at the video's pixel size. For example, a 1080x1920 video in a
        // 1080x1920 container with the child at 1080x1920 only notifies, with offsets 0.
        return Math.abs(videoRatio - (playerParentHeight / playerParentWidth)) < 0.05 && child.getMeasuredWidth() == videoWidth && child.getMeasuredHeight() == videoHeight;
    }

    private void computeVideoSize(float videoRatio, TextureView child) {
        // A SizeCalculator result replaces the ratio math entirely; a null result falls back to
        // it.
        if (sizeCalculator != null) {
            int[] size = sizeCalculator.calculateSize(videoWidth, videoHeight);
            if (size != null) {
                playerParentWidth = size[0];
                playerParentHeight = size[1];
                return;
            }
        }

        if (videoRatio == 0) {
            return;
        }
        // The child first fills the container width, with height equal to the ratio times the
        // width. A 1280x720 video (ratio 0.5625) in a 1080-wide container gives 1080x607.5.
        float params_height = videoRatio * playerParentWidth;
        float params_width = playerParentWidth;

        // Ratios above 1.6 count as tall video. Except in showType 3, a height shorter than the
        // container is raised to the container height, and the width is scaled to keep the ratio.
        // A 720x1280 video (about 1.778) in a 1080x2340 container becomes about 1316x2340, wider
        // than the container.
        boolean isHorizontal = videoRatio > 1.6;

        // 除showType 3外，高视频不足父布局高度时按高度铺满
        if (3 != showType) {
            if (isHorizontal) {
                if (params_height < playerParentHeight) {
                    params_height = playerParentHeight;
                    params_width = playerParentHeight / videoRatio;
                }
            }
        }
        playerParentHeight = params_height;
        playerParentWidth = params_width;

    }

    private void applyLayoutParams(TextureView child) {
        // The float sizes are truncated here, for example 1316.25 becomes 1316.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) playerParentWidth, (int) playerParentHeight);
        child.setLayoutParams(layoutParams);
    }

    private void layoutVideoView(TextureView child) {
        // Each offset is half the overflow, and negative when the child is smaller. A 1316-wide
        // child in a 1080-wide layout gives offsetWidth 118, so the centred case spans -118 to
        // 1198.
        int offsetWidth = (int) ((playerParentWidth - getMeasuredWidth()) / 2.0f);
        int offsetHeight = (int) ((playerParentHeight - getMeasuredHeight()) / 2.0f);

        //从左上角布局
        if (showType == 3) {
            child.layout(0, 0, (int) playerParentWidth, (int) playerParentHeight);
            notifyLayoutComplete((int) playerParentWidth, (int) playerParentHeight, 0, 0, videoHeight);
            return;
        }
        //水平居中，顶部对齐
        if (showType == 1) {
            child.layout(-offsetWidth, 0, (int) playerParentWidth - offsetWidth, (int) playerParentHeight);
            notifyLayoutComplete((int) playerParentWidth, (int) playerParentHeight, -offsetWidth, 0, videoHeight);
            return;
        }

        // Shifting by twice the half-overflow lines the child's right and bottom edges up with the
        // layout: in the 1316 example, left is -236 and right is 1080.
        if (showType == 2) {
            child.layout(-offsetWidth * 2, -offsetHeight * 2, (int) playerParentWidth - offsetWidth * 2, (int) playerParentHeight - offsetHeight * 2);
            notifyLayoutComplete((int) playerParentWidth, (int) playerParentHeight, -offsetWidth * 2, -offsetHeight * 2, videoHeight);
            return;
        }

        child.layout(-offsetWidth, -offsetHeight, (int) playerParentWidth - offsetWidth, (int) playerParentHeight - offsetHeight);
        notifyLayoutComplete((int) playerParentWidth, (int) playerParentHeight, -offsetWidth, -offsetHeight, videoHeight);
    }

    private void notifyLayoutAtOrigin() {
        notifyLayoutComplete((int) playerParentWidth, (int) playerParentHeight, 0, 0, videoHeight);
    }

    @NonNull
    private String getRatioDebugArgs() {
        return "hwRatio--" + getVideoRatio();
    }

    @NonNull
    private String getShowTypeDebugArgs() {
        return "--showType--" + showType;
    }

    private float getVideoRatio() {
        return ((float) videoHeight) / ((float) videoWidth);
    }

    @NonNull
    private String getVideoWHDebugArgs() {
        return "--mVideoWidth--" + videoWidth + "--mVideoHeight--" + videoHeight;
    }

    @NonNull
    private String getSelfWHDebugArgs() {
        return "--width--" + getMeasuredWidth() + "--height--" + getMeasuredHeight();
    }

    @NonNull
    private String getPlayerParentWHDebugArgs() {
        return "--mPlayerParentWidth--" + playerParentWidth + "--mPlayerParentHeight--" + playerParentHeight;
    }

    /**
     * Every caller passes videoHeight as the last argument.
     */
    private void notifyLayoutComplete(int videoWidth, int videoHeight, int left, int top, int orientation) {
        if (layoutCompleteListener != null) {
            layoutCompleteListener.onLayoutComplete(videoWidth, videoHeight, left, top, orientation);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundRadius > 0 && roundPath != null) {
            try {
                // If clipPath throws, the error is printed and drawing continues without the clip.
                canvas.clipPath(roundPath);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.draw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @NonNull
    private String getMethodTag() {
        return "initPlayer:---> ";
    }

    public void setRoundLayoutRadius(int radius){
        this.roundRadius = radius;
        // requestLayout is needed because the rounded path is rebuilt only in onLayout.
        requestLayout();
    }

    /**
     * The result is width first, then height; returning null makes computeVideoSize use its ratio
     * math.
     */
    public interface SizeCalculator {
        /**
         * @return [mWidth,mHeight]
         */
        int[] calculateSize(int width, int height);
    }

    /**
     * Receives the child's final size and its top-left offset relative to this layout.
     */
    public interface LayoutCompleteListener {
        void onLayoutComplete(int renderedWidth, int renderedHeight, int left, int top, int videoOrientation);
    }
}
