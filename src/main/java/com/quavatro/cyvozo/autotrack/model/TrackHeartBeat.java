/*
 * Public-field record holding one heartbeat time as a string.
 */
package com.quavatro.cyvozo.autotrack.model;

public class TrackHeartBeat {
    public String time;
}
