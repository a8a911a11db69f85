/*
 * Records entering a screen, with its time and the previous screen's name and time.
 */
package com.quavatro.cyvozo.autotrack.model;

public class TrackAppViewScreenIn {
    public String screen_name;
    public String screen_time;
    public String last_screen_name;
    public String last_screen_time;
}
