/*
 * Records leaving a screen: its name and leave time, both strings.
 */
package com.quavatro.cyvozo.autotrack.model;

public class TrackAppViewScreenLeave {
    public String screen_name;
    public String leave_screen_time;
}
