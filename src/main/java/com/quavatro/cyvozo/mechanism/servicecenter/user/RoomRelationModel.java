/*
 * Gson response model whose "relations" JSON array becomes a list of RoomRelationInfo. Its string
 * constants have the same values as those in UserRelationModel.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class RoomRelationModel extends BaseModel {

    public static final String SELF = "self";
    public static final String MUTUAL = "mutual";
    public static final String FOLLOWING = "following";
    public static final String BEFOLLOW = "befollow";
    public static final String NULL = "null";

    @SerializedName("relations")
    public List<RoomRelationInfo> relation;

    public static class RoomRelationInfo implements ProguardKeep, Serializable {
        public String relation;
        public int id;
        public String title;
        public String cover;
        public String liveid;
        public int owner;
        public int playid;
        public String annoncement;
        public int status;
        public int show_room_id;
        public int cover_status;
    }
}
