/*
 * Request priority levels; NORMAL is the only one defined.
 */
package com.quavatro.cyvozo.network.http.priority;

public enum Priority {
    NORMAL
}
