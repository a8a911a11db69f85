/*
 * Plain data classes that a JSON config is parsed into: a top-level record with string-valued
 * action, timeout, version and haveoccasion fields, plus a list of param entries. Each param entry
 * holds Spine animation info and texHead slots that SpineHeadLoader turns into head bitmaps for
 * bones. Every value, including numbers such as frame sizes, is kept as a string.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * 骨骼动画中头像相关的信息
 */
public class SpineHeadModel implements ProguardKeep {

    @SerializedName("action")
    public String action;
    @SerializedName("timeout")
    public String timeout;
    @SerializedName("version")
    public String version;
    @SerializedName("haveoccasion")
    public String haveoccasion;
    @SerializedName("param")
    public List<SpineHeadModel.SpineTextHeadModel> param;


    @Override
    public String toString() {
        return "SpineHeadModel{" +
                "action='" + action + '\'' +
                ", timeout='" + timeout + '\'' +
                ", version='" + version + '\'' +
                ", haveoccasion='" + haveoccasion + '\'' +
                ", param=" + param +
                '}';
    }

    public static class SpineTextHeadModel implements ProguardKeep {

        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("name")
        public String name;
        @SerializedName("subType")
        public String subType;
        @SerializedName("loop")
        public String loop;
        @SerializedName("spine")
        public SpineHeadModel.SpineBean spine;

        /**
         * Each slot's id decides which source image SpineHeadLoader uses for it. A null entry or a
         * null id stops reading the remaining slots of this list.
         */
        @SerializedName("texHead")
        public List<SpineHeadModel.TexHeadBean> texHead;
        @SerializedName("texMask")
        public String texMask;

        public String resourcePath;
        public String resourceType;
        public String texMaskSrcPath;
        public List<SpineHeadModel.TriggeredByBean> triggeredBy;
    }

    public static class SpineBean implements ProguardKeep {

        @SerializedName("spine_name")
        public String spine_name;
        @SerializedName("animation")
        public String animation;
    }

    public static class TexHeadBean implements ProguardKeep {

        @SerializedName("id")
        public String id;
        @SerializedName("frame")
        public SpineHeadModel.TexHeadBean.FrameBean frame;
        /**
         * boneName and spineName are copied onto each built SpineHeadEntity, and unlike id and
         * frame they carry no serialized name annotation.
         */
        public String boneName;
        public String mask;
        public String spineName;
        public String frameName;

        public static class FrameBean implements ProguardKeep {

            /**
             * Width and height are stored as text. SpineHeadLoader parses them and uses 100 for
             * any value that is missing, unparsable or not positive.
             */
            @SerializedName("w")
            public String w;
            @SerializedName("h")
            public String h;

        }
    }

    public static class TriggeredByBean implements ProguardKeep{

        public String category;
    }
}
