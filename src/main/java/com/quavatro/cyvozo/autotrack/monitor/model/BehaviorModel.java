package com.quavatro.cyvozo.autotrack.monitor.model;

/**
 * A user behavior seen by the monitor: a page shown or closed, or a click.
 */
public class BehaviorModel {
}
