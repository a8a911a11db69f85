/*
 * Declares a monitor started with five listeners: one for general behaviour changes, and one each
 * for page opens, page closes, clicks and background changes. getPageInfo can be polled at any
 * time, apart from the listeners.
 */
package com.quavatro.cyvozo.autotrack.monitor.api;

import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.ClickModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;

/**
 * Watches pages, clicks and the app going to and from the background.
 */
public interface BehaviorMonitor {
    /**
     * The page shown now, or the last one shown; null before any.
     */
    PageModel getPageInfo();

    /**
     * Takes all five listeners in one call; BehaviorMonitorImpl calls each without a null check,
     * so none may be null there.
     */
    void startMonitor(BehaviorListener behaviorListener, PageOpenListener pageOpenListener,
                      PageCloseListener pageCloseListener, ClickEventListener clickEventListener,
                      AppBackgroundListener appBackgroundListener);

    interface BehaviorListener {
        /**
         * Receives only a model, with no event kind; the specific listeners carry the details.
         */
        void onBehaviorChange(BehaviorModel behaviorModel);
    }

    interface PageOpenListener {
        /**
         * @param referModel the page shown before, null for the first
         */
        void onPageOpenEvent(PageModel pageModel, PageModel referModel);
    }

    interface PageCloseListener {
        /**
         * In BehaviorMonitorImpl this is the same model that was opened, now with its end and stay
         * times filled in.
         */
        void onPageCloseEvent(PageModel pageModel);
    }

    interface ClickEventListener {
        /**
         * @param type AutoTrackConstants.COMMON_CLICK or LONG_CLICK
         */
        void onClickEvent(ClickModel clickModel, int type);
    }

    /**
     * In BehaviorMonitorImpl, false fires when the first activity starts and true when the last
     * started one stops.
     */
    interface AppBackgroundListener {
        /**
         * @param isGoBack true when the app went to the background, false when it came to the front
         */
        void onAppBackground(boolean isGoBack);
    }
}
