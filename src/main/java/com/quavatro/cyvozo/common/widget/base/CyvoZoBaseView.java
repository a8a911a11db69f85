/*
 * FrameLayout base for page views. It inflates a layout into itself, carries a ViewParam, records
 * active and paused flags and a parent page link, and offers empty hooks such as onShow and
 * onHostDestroy for subclasses to override.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.android.AndroidFlags;
import com.quavatro.cyvozo.common.util.MeizuUtils;
import com.quavatro.cyvozo.common.widget.ViewParam;

/**
 * Page view hosted through CyvoZoBaseActivity.contentView, which forwards pause, resume and
 * destroy to it.
 */
public class CyvoZoBaseView extends FrameLayout {
	protected LayoutInflater inflater;
	protected String pageName = "";
	protected boolean paused = false;
	protected String trackingName = "";
	protected ViewParam viewParam;
	public boolean active;
	private CyvoZoBaseView parentView;

	@SuppressLint("NewApi")
	public CyvoZoBaseView(Context context) {
		super(context);
		init();
	}

	public CyvoZoBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// viewParam has no initializer, so each new view starts with a fresh ViewParam.
		if (viewParam == null) viewParam = new ViewParam();
		// Being clickable makes this view consume touches, so they do not fall through to views
		// behind the page.
		setClickable(true);
		// A failure in the device checks is only logged, so construction always completes.
		try {
			if (MeizuUtils.isMeizuMx()
					&& AndroidFlags.hasNavigationBar) {
				//间隔底部虚拟导航栏
				setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	protected void setPageName(String name) {
		pageName = name;
	}
	
	private ViewObserver viewCallback = new ViewObserver() {};

	public ViewParam getViewParam() {
		return viewParam;
	}

	public void setViewParam(ViewParam param) {
		if (viewParam != param) viewParam = param;
	}

	protected void setContentView(int resourceId) {
		// Inflates with this view as root and attaches the result, so the layout's views become
		// the page's children. An OutOfMemoryError is logged instead of thrown.
		inflater = LayoutInflater.from(getContext());
		try {
			inflater.inflate(resourceId, this, true);
		} catch (OutOfMemoryError e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	public void markActive() {
		active = true;
	}
	
	public void onShow() {}
	
	public void markPaused() {
		paused = true;
	}
	
	public void markResumed() {
		if (paused == true) {
			paused = false;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void setParentView(CyvoZoBaseView parent) {
		this.parentView = parent;
	}
	
	public CyvoZoBaseView getParentView() {
		return parentView;
	}
	
	public void onHostDestroy() {
		
	}

}
