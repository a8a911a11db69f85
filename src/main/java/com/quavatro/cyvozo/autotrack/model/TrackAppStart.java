/*
 * Public-field record holding the app start time as a string.
 */
package com.quavatro.cyvozo.autotrack.model;

public class TrackAppStart {
    public String start_time;
}
