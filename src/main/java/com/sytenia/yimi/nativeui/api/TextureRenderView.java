/*
 * Subclasses TextureView with constructors matching each platform signature, all forwarding to an
 * init hook that does nothing.
 */
package com.sytenia.yimi.nativeui.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureRenderView extends TextureView {
  public TextureRenderView(Context context) {
    super(context);
    init(context);
  }

  public TextureRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * The four-argument super constructor exists only from API 21, which the TargetApi annotation
   * marks.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  /**
   * Adds nothing to detachment beyond the superclass behaviour.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  private void init(Context context) {
  }
}
