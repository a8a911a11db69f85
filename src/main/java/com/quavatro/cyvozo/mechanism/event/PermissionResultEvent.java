/*
 * Carries one permission name and its grant result as an immutable pair for event subscribers to
 * read.
 */
package com.quavatro.cyvozo.mechanism.event;

/**
 * One permission's outcome from an activity's permission request, posted on the EventBus.
 */
public class PermissionResultEvent {
    public final String permission;
    public final int grantResult;

    public PermissionResultEvent(String permission, int grantResult) {
        this.permission = permission;
        this.grantResult = grantResult;
    }
}
