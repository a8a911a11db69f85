/*
 * Holds a url and key pair that Gson fills from the JSON fields of the same names, with value
 * equality over both fields.
 */
package com.quavatro.cyvozo.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class ServerUrlModel implements ProguardKeep {
    @SerializedName("url")
    public String url = "";
    @SerializedName("key")
    public String key = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerUrlModel model = (ServerUrlModel) o;

        if (url != null ? !url.equals(model.url) : model.url != null) return false;
        return key != null ? key.equals(model.key) : model.key == null;

    }

    @Override
    public int hashCode() {
        // Hashes only key. This stays consistent with equals because equal models always share a
        // key, but models that differ only in url fall into the same hash bucket.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServerUrlModel{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
