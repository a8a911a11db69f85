/*
 * Describes one live stream as public fields, plus string and room-id constants that its
 * predicates compare against live_type, sub_live_type and room_id. Equality and hashing have two
 * modes, chosen by isByFilterCreatorId: by creator id when the flag is set and a creator exists,
 * otherwise by the live id string. The flag must be set before an instance goes into a hash-based
 * collection, because flipping it changes the hash code. The type checks never throw on a null
 * live_type, since each one either tests for emptiness first or uses TextUtils.equals.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.utils.StringUtils;

import java.util.ArrayList;

public class LiveModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    public static final String GAME_KEY = "game";
    public static final String FRIEND_LIVE = "friendlive";
    public static final String CHANNEL_LIVE = "public";
    public static final String NORNAL_LIVE = "normal_live";
    public static final String NEWBIE_LIVE = "newbie";
    public static final String AUDIO_MAKE_FRIEND = "audiopal";
    public static final String AUDIO_LIVE = "audiolive";
    public static final String AUDIO_CLUB = "residentlive";
    public static final int AUDIO_CLUB_ROOM_ID = 600;
    public static final int AUDIO_ROOM_ID = 400;
    public boolean playPreLive;
    public int status;
    public int record_seconds;//录播视频直播结束时间
    public String buz_url;
    public String record_url; //录播视频播放地址
    public String publish_addr;
    public String stream_addr;
    public String text;
    public UserModel creator;
    public String rec;
    public int mode;
    public String share_addr;
    public int pub;
    public int position;

    /**
     * Starts as an empty string rather than null, because equals and hashCode call methods on it
     * in the live-id mode.
     */
    public String id = ""; // 直播id
    public String name; // 直播描述
    public String image; // 直播封面
    public String city; // 城市位置
    public int online_users; // 在线人数

    public int optimal = 0;
    public int pub_stat = 1;
    public String distance = "";
    public String recommend_reason;

    public int landscape;



    public ExtraPubInfo extra_pubinfo; // 直播的附加信息

    public String channel_tag;
    public int channel_id;

    public String live_type; // friendlive：多人直播
    public String sub_live_type; //audiolive 的子类：audiopal(交友)
    public String token;
    public CreatorLiveLabelModel extra;
    public LiveActiveInfoModel act_info;

    public boolean isByFilterCreatorId = false;

    /**
     * Returns the liveauth field declared further down, which is null if it was never set.
     */
    public LiveauthModel getLiveauthModel() {
        return liveauth;
    }



    public int room_id; // 直播间id


    public ArrayList<Resource> like;
    public int slot;
    public int ptype;
    public int link;// 连麦  直播链接类型
    public AdrModel link_info; // 连麦信息
    public int multi;// 多人直播
    public int group;
    public RoomInfo room;

    public String bg_image;
    public String create_time; // 直播创建时间

    public LiveauthModel liveauth; // 直播权限

    public String tab_key;

    public NewbieModel newbie;

    public LabelTags label_tags;//标签角标

    public String logFrom;
    public String from;
    public int rotate;//1是横向

    public String extend_type;
    public String friend_rand_id;
    public int nopic_line_color;
    public int pic;
    public TagsBean tags;
    public int top;
    public int tag_id;
    /**
     * Stays false unless the one-argument constructor or a direct assignment sets it.
     */
    public boolean isNull = false;

    public LiveModel() {
    }

    public LiveModel(boolean isNull) {
        this.isNull = isNull;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (this == object) {
            return true;
        }
        if (!(object instanceof LiveModel)) {
            return false;
        }
        // Only this object's flag is checked, and the other model's creator must also be non-null.
        // For example, two models with live ids "a" and "b" whose creators both have id 7 are
        // equal here.
        if (isByFilterCreatorId && this.creator != null) {
            LiveModel other = (LiveModel) object;
            return other.creator != null && this.creator.id == other.creator.id;
        }
        // Reached when the flag is off or this model's creator is null. It compares live ids, so
        // two models whose ids were never set are equal, since "" equals "".
        return this.id.equals(((LiveModel) object).id);
    }


    @Override
    public int hashCode() {
        // The creator id is the hash whenever equals compares it, e.g. creator.id 1024 gives
        // 1024.
        if (isByFilterCreatorId && this.creator != null) {
            return this.creator.id;
        }
        return id.hashCode();
    }

    public boolean isMultiLive() {
        // Returns true only when live_type is exactly "friendlive"; a null or empty value gives
        // false.
        if (TextUtils.isEmpty(live_type)) {
            return false;
        }
        return TextUtils.equals(FRIEND_LIVE, live_type);
    }

    public boolean isWideScreen() {
        return rotate == 1;
    }

    public boolean isNewBie() {
        return TextUtils.equals(NEWBIE_LIVE, live_type);
    }

    public boolean isPublic() {
        return TextUtils.equals(CHANNEL_LIVE, live_type);
    }


    public boolean isAudioClub() {
        if (TextUtils.isEmpty(live_type)) {
            return false;
        }
        // Either room_id 600 or live_type "residentlive" qualifies, but only once live_type is
        // non-empty: room_id 600 with a null live_type still returns false.
        return room_id == AUDIO_CLUB_ROOM_ID || TextUtils.equals(AUDIO_CLUB, live_type);
    }

    public boolean isMultiWithNewUi() {
        // Always returns false, whatever the fields hold.
        return false;
    }

    public boolean isMakeFriendAudio() {
        // Both levels must match: live_type must be "audiolive" and sub_live_type must be
        // "audiopal". A live_type of "audiopal" on its own returns false.
        return !TextUtils.isEmpty(live_type)
                && TextUtils.equals(AUDIO_LIVE, live_type)
                && !StringUtils.isEmpty(sub_live_type)
                && sub_live_type.equals(AUDIO_MAKE_FRIEND);
    }
}
