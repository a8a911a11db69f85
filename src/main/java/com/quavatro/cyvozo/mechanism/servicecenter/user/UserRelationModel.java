/*
 * Gson response model that maps the "relation" string and the "num_followings" count. Its string
 * constants have the same values as those in RoomRelationModel.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.user;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UserRelationModel extends BaseModel {

    public static final String SELF = "self";
    public static final String MUTUAL = "mutual";
    public static final String FOLLOWING = "following";
    public static final String BEFOLLOW = "befollow";
    public static final String NULL = "null";

    @SerializedName("relation")
    public String relation;

    @SerializedName("num_followings")
    public int num_followings;

}
