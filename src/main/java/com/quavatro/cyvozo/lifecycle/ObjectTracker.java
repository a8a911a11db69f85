/*
 * Labels an object by its class name, "@" and its identity hash code, for example "a.b.Foo@12345".
 * It passes the object with that label to the two-argument track. Null objects are ignored.
 */
package com.quavatro.cyvozo.lifecycle;

import java.lang.ref.ReferenceQueue;
import java.util.HashSet;
import java.util.Set;

public class ObjectTracker {
    private final static Set<String> trackedNames = new HashSet<>();
    private final static ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();

    public static void track(Object obj) {
        if (obj == null) return;
        track(obj, obj.getClass().getName() + "@" + System.identityHashCode(obj));
    }

    public static void track(Object obj, String name) {
        if (obj == null) return;
    }
}
