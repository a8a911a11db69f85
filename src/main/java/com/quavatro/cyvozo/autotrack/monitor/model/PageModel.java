/*
 * Plain data holder for one page visit; nothing here keeps stayTime in step with startTime and
 * endTime.
 */
package com.quavatro.cyvozo.autotrack.monitor.model;

/**
 * A page (activity) shown: times in epoch milliseconds, the stay time in milliseconds.
 */
public class PageModel {
    public String pageName;
    public long startTime;
    public long endTime;
    public long stayTime;
}
