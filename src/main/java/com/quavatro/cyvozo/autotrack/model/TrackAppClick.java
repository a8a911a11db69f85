/*
 * Public string fields for one tracked click: screen_name, xpath, key_id.
 */
package com.quavatro.cyvozo.autotrack.model;

public class TrackAppClick {
    public String screen_name;
    public String xpath;
    public String key_id;
}
