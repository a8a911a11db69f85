/*
 * Turns activity lifecycle callbacks into page and background events, and accessibility events
 * into click events. Each event goes first to the behaviour listener, with an empty model, and
 * then to its specific listener. A page model is made on resume and completed on pause, and the
 * paused page becomes the refer page of the next open. Click delegates are set across the decor
 * view tree at resume and after each global layout, only on views that have no delegate yet.
 */
package com.quavatro.cyvozo.autotrack.monitor.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.quavatro.cyvozo.autotrack.AutoTrackConstants;
import com.quavatro.cyvozo.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.autotrack.monitor.biz.XPathFinder;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.ClickModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.monitor.utils.ActivityHelper;

/**
 * Pages are the activities: a page opens on resume and closes on pause. The app goes to the
 * background when no activity is started. Clicks are seen through an accessibility delegate that
 * is set on each view of a resumed page (and again after each layout), as a view reports its
 * clicks to its delegate.
 */
public class BehaviorMonitorImpl implements BehaviorMonitor, Application.ActivityLifecycleCallbacks {
    private BehaviorListener mBehaviorListener;
    private PageOpenListener mPageOpenListener;
    private PageCloseListener mPageCloseListener;
    private ClickEventListener mClickEventListener;
    private AppBackgroundListener mAppBackgroundListener;

    /**
     * Volatile so getPageInfo reads the latest page from any thread; pause leaves it set, so it
     * still returns the last page afterwards.
     */
    private volatile PageModel mCurrentPage;
    /**
     * Set on pause and passed as the refer page on the next resume; null until the first pause.
     */
    private PageModel mLastPage;
    /**
     * Activities started and not yet stopped since registration.
     */
    private int mStartedCount;

    private final View.AccessibilityDelegate mClickDelegate = new View.AccessibilityDelegate() {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            // The super call keeps normal accessibility behaviour, and the click report comes
            // after it.
            super.sendAccessibilityEvent(host, eventType);
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                onClick(host, AutoTrackConstants.COMMON_CLICK);
            } else if (eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
                onClick(host, AutoTrackConstants.LONG_CLICK);
            }
        }
    };

    @Override
    public PageModel getPageInfo() {
        return mCurrentPage;
    }

    @Override
    public void startMonitor(BehaviorListener behaviorListener, PageOpenListener pageOpenListener,
                             PageCloseListener pageCloseListener, ClickEventListener clickEventListener,
                             AppBackgroundListener appBackgroundListener) {
        mBehaviorListener = behaviorListener;
        mPageOpenListener = pageOpenListener;
        mPageCloseListener = pageCloseListener;
        mClickEventListener = clickEventListener;
        mAppBackgroundListener = appBackgroundListener;
        // Listeners are stored before registering with ActivityHelper, so no callback finds them
        // unset.
        ActivityHelper.getInstance().register(this);
    }

    private void onClick(View view, int type) {
        ClickModel click = new ClickModel();
        // Wall-clock time, on the same scale as page start and end times.
        click.clickTime = System.currentTimeMillis();
        click.simplePath = XPathFinder.getXpath(view);
        // The behaviour listener gets an empty model first, then the click listener gets the path
        // and time.
        mBehaviorListener.onBehaviorChange(new BehaviorModel());
        mClickEventListener.onClickEvent(click, type);
    }

    private void watchClicks(View view) {
        // A view that already has a delegate, this one or another, is left as is, so repeated
        // passes after layouts change nothing on views already hooked.
        if (view.getAccessibilityDelegate() == null) {
            view.setAccessibilityDelegate(mClickDelegate);
        }
        // Recurses over the whole subtree, so each pass takes time in proportion to the number of
        // views.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watchClicks(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the 0 to 1 step reports coming to the front; moving between activities, the new one
        // starts before the old one stops, so the count goes 1, 2, 1 and nothing fires.
        if (mStartedCount++ == 0) {
            mAppBackgroundListener.onAppBackground(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A new model on every resume, so going back to the same activity makes a separate page
        // with its own start time.
        PageModel page = new PageModel();
        page.pageName = activity.getClass().getSimpleName();
        page.startTime = System.currentTimeMillis();
        mCurrentPage = page;
        mBehaviorListener.onBehaviorChange(new BehaviorModel());
        mPageOpenListener.onPageOpenEvent(page, mLastPage);
        // Covers views already in the tree; views added later are caught by the layout listener
        // set in onActivityCreated.
        watchClicks(activity.getWindow().getDecorView());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PageModel page = mCurrentPage;
        // A pause before any resume has no page to close.
        if (page == null) {
            return;
        }
        page.endTime = System.currentTimeMillis();
        // E.g. a start of 1000 and an end of 4500 give a stay of 3500 ms.
        page.stayTime = page.endTime - page.startTime;
        mLastPage = page;
        mBehaviorListener.onBehaviorChange(new BehaviorModel());
        mPageCloseListener.onPageCloseEvent(page);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from dropping below 0 when a stop has no counted start, as for
        // an activity started before registration.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            mAppBackgroundListener.onAppBackground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        final View decor = activity.getWindow().getDecorView();
        // The decor tree is hooked again after every global layout, catching views added after
        // resume.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> watchClicks(decor));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
