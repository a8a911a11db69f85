/*
 * Holds corner-label data for a live item as public fields: a cover type, a list of cover entries
 * that each pair a portrait with a uid, and two nested holders that each carry one icon string.
 */
package com.quavatro.cyvozo.common.plugin.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;
import java.util.List;

public class LabelTags implements ProguardKeep, Serializable {
    public List<CoverInfo> cover_infos;
    public int cover_type;
    public PosH posh;
    public PosI posi;

    public static class PosH implements ProguardKeep, Serializable {
        public String icon;
    }

    public static class PosI implements ProguardKeep, Serializable {
        public String icon;
    }

    public static class CoverInfo implements ProguardKeep, Serializable {
        public String portrait;
        public String uid;
    }
}
