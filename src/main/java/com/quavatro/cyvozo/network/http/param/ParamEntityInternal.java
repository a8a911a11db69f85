/*
 * Namespace for a nested holder describing a request addressed directly by URL.
 */
package com.quavatro.cyvozo.network.http.param;

public class ParamEntityInternal {

    /**
     * A request given by its URL instead of a RequestConfig.
     */
    public static class Entity {
        public String url;
    }
}
