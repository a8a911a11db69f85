/*
 * Plain data holder for one click, filled and read by other code.
 */
package com.quavatro.cyvozo.autotrack.monitor.model;

/**
 * A click: its time in epoch milliseconds and the xpath of the clicked view.
 */
public class ClickModel {
    public long clickTime;
    public String simplePath;
}
