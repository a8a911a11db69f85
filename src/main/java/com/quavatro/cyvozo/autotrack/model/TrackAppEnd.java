/*
 * Public-field record holding the app end time as a string.
 */
package com.quavatro.cyvozo.autotrack.model;

public class TrackAppEnd {
    public String end_time;
}
