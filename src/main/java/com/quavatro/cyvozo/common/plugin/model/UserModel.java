/*
 * Holds a user's profile as parsed by Gson: @SerializedName binds most fields to JSON keys, and a
 * few unannotated fields are bound by their own names. Identity rests on the int id alone. equals
 * compares ids between UserModel instances and hashCode returns the id, so two users with id 42
 * but different nicks are equal and hash alike. The nested VerifyInfo and UserAuthExtra classes
 * carry verification entries and portrait albums, and privilege_info links to PrivilegeModel.
 * toString prints a fixed subset of the fields.
 */
package com.quavatro.cyvozo.common.plugin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id = 0;
    @SerializedName("show_uid")
    public String show_uid = "";
    @SerializedName("nick")
    public String nick = "";
    @SerializedName("portrait")
    public String portrait = "";
    @SerializedName("good_id")
    public String good_id = "";// 惊喜号
    @SerializedName("gender")
    public int gender = 3;// 默认 3

    @SerializedName("location")
    public String location;

    /**
     * follow_num, fans_num, hang_pic and beliked_num carry no annotation, so Gson binds them by
     * field name.
     */
    public int follow_num;
    public int fans_num;
    public String hang_pic;// 挂角标的头像url
    public long beliked_num;// 被赞数
    @SerializedName("description")
    public String description; // 用户的个人描述文本

    @SerializedName("third_platform")
    public String third_platform;
    @SerializedName("rank_veri")
    public int rank_veri;
    @SerializedName("veri_info")
    public String veri_info;
    @SerializedName("level")
    public int level;

    @SerializedName("ext")
    public UserCrownInfo ext;
    public UserAuthExtra verify_extra;

    @SerializedName("relation")
    public String relation = "null";
    @SerializedName("isFollowing")
    public boolean isFollowing = false;
    @SerializedName("emotion")
    public String emotion; // 情感状况
    @SerializedName("inke_verify")
    public int inke_verify;
    @SerializedName("hometown")
    public String hometown;// 家乡
    @SerializedName("register_at")
    public int register_at;// 注册时间
    @SerializedName("height")
    public int height;// 身高
    @SerializedName("weight")
    public int weight;// 体重
    @SerializedName("bgv")
    public String bgv;// 背景视频
    @SerializedName("verified")
    public String verified; // 用户是否加V认证
    @SerializedName("profession")
    public String profession; // 职业
    @SerializedName("verified_reason")
    public String verified_reason;// V认证理由
    @SerializedName("birth")
    public String birth;// 生日
    @SerializedName("verify_type")
    public String verify_type;
    @SerializedName("verify_info")
    public String verify_info;
    @SerializedName("gmutex")
    public String gmutex;
    @SerializedName("ptr")
    public String ptr;
    @SerializedName("want_mate")
    public String want_mate;// 求偶宣言
    @SerializedName("like_tags")
    public ArrayList<String> like_tags;// 用户的兴趣标签
    @SerializedName("privilege_info")
    public PrivilegeModel privilege_info;
    @SerializedName("verified_prefix")
    public String verified_prefix;
    @SerializedName("liverank")
    public LiveRank liverank;

    @SerializedName("verify_list")
    public ArrayList<VerifyInfo> verify_list;


    @SerializedName("destroy_type")
    public int destroy_type = 0;


    /**
     * Its plain fields have no annotations, so Gson binds each one by its own name; is_selected is
     * false when absent.
     */
    public static class VerifyInfo implements Serializable {
        public int id;
        public String verified_prefix;
        public String reason;
        public String type;
        public String expire_at_str;
        public boolean is_selected;
    }

    public static class UserAuthExtra extends BaseModel {
        public String nick_extra;
        public String desc_extra;
        public boolean show;
        public String tips;
        public List<PortraitAlbum> portrait_album;
        public List<PortraitAlbum> new_portrait_album;


        /**
         * Searches only portrait_album, not new_portrait_album, and returns the first entry whose
         * type equals the argument. Returns null when the list is null or nothing matches.
         */
        public PortraitAlbum getAlbumByType(String type) {
            if (portrait_album != null) {
                for (PortraitAlbum album : portrait_album) {
                    if (album.type.equals(type)) {
                        return album;
                    }
                }
            }
            return null;
        }

        /**
         * Runs the same search as getAlbumByType but returns the entry's img. That img can itself
         * be null, so a null result does not prove there was no match.
         */
        public String getAlbumImgByType(String type) {
            if (portrait_album != null) {
                for (PortraitAlbum album : portrait_album) {
                    if (album.type.equals(type)) {
                        return album.img;
                    }
                }
            }
            return null;
        }

        public static class PortraitAlbum extends BaseModel {
            public String img;
            public String type;
            public int status;

        }
    }

    public UserModel() {
    }

    /**
     * Sets only id, nick and portrait. gender stays 3, relation stays "null", and the other
     * strings keep their declared defaults.
     */
    public UserModel(int id, String nick, String portrait) {
        this.id = id;
        this.nick = nick;
        this.portrait = portrait;
    }

    @Override
    public String toString() {
        // Prints a fixed subset of fields, leaving out ones such as follow_num, like_tags and
        // verify_list. Nested objects print through their own toString.
        return "UserModel{" +
                "id=" + id +
                ", show_uid='" + show_uid + '\'' +
                ", nick='" + nick + '\'' +
                ", portrait='" + portrait + '\'' +
                ", gender=" + gender +
                ", location='" + location + '\'' +
                ", description='" + description + '\'' +
                ", third_platform='" + third_platform + '\'' +
                ", rank_veri=" + rank_veri +
                ", veri_info='" + veri_info + '\'' +
                ", level=" + level +
                ", relation='" + relation + '\'' +
                ", isFollowing=" + isFollowing +
                ", emotion='" + emotion + '\'' +
                ", inke_verify=" + inke_verify +
                ", hometown='" + hometown + '\'' +
                ", verified='" + verified + '\'' +
                ", profession='" + profession + '\'' +
                ", verified_reason='" + verified_reason + '\'' +
                ", birth='" + birth + '\'' +
                ", verify_type='" + verify_type + '\'' +
                ", verify_info='" + verify_info + '\'' +
                ", gmutex='" + gmutex + '\'' +
                ", ext=" + ext +
                ", liverank=" + liverank +
                ", privilege_info=" + privilege_info +
                ", hang_pic='" + hang_pic + '\'' +
                ", ptr='" + ptr + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Any UserModel is compared by id alone; any other object falls back to BaseModel's
        // equals.
        if (o instanceof UserModel) {
            return id == ((UserModel) o).id;
        }
        return super.equals(o);
    }

    /**
     * The id, so that users equal by id hash alike.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
