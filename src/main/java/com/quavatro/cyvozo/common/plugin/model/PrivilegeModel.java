/*
 * Carries a user's privilege display data as parsed by Gson, where each @SerializedName binds a
 * field to the JSON key with the same text, and nested static classes model the nested objects.
 * Most icon values are plain ints, and nothing in this class maps them to resources. The getters
 * and setters only pass values through, so an object field that was absent from the JSON reads
 * back as null and callers must check it. Fields without an annotation, such as manager_icon, rank
 * and billboard_type, are bound by Gson under their own field names.
 */
package com.quavatro.cyvozo.common.plugin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PrivilegeModel extends BaseModel {
    /**
     * Codes for fans_icon_status. An absent key leaves that field at 0, which is the active code.
     */
    public static final int FANS_ICON_STATUS_ACTIVE = 0;
    public static final int FANS_ICON_STATUS_GRAY = 1;
    public static final int FANS_ICON_STATUS_NONE = 2;
    @SerializedName("auth_privilege")
    private AuthPrivilegeBean auth_privilege;
    @SerializedName("dialog_info")
    public DialogInfoBean dialog_info;
    @SerializedName("detail")
    private DetailBean detail;
    @SerializedName("count_line")
    public CountLineBean count_line;
    @SerializedName("badges")
    private List<BadgesBean> badges;
    @SerializedName("chat_info")
    private ChatInfoBean chat_info;
    @SerializedName("guard_relation")
    private GuardRelation guard_relation;
    @SerializedName("nobility_head_icon")
    public int nobility_head_icon;
    @SerializedName("nobility_icon")
    public int nobility_icon;
    @SerializedName("nobility_icon_v2")
    public int nobility_icon_v2;
    @SerializedName("rank_icon")
    public int rank_icon;
    @SerializedName("fans_icon_status")
    public int fans_icon_status;
    /**
     * Both fans club fields share the FanClubInfo shape; this class does not decide which one a
     * view reads.
     */
    @SerializedName("fans_club_info")
    public FanClubInfo fans_club_info;
    @SerializedName("fans_club_info_gray")
    public FanClubInfo fans_club_info_gray;
    public int manager_icon;
    @SerializedName("good_number")
    public PrettyNumberModel good_number;

    @SerializedName("upstart")
    public UpstartBean upstart;
    /**
     * Has no annotation, so Gson binds rank and billboard_type by field name; otherwise they are
     * reached only through the accessors below.
     */
    private int rank;
    private String billboard_type;
    /**
     * Uses DialogInfoBean.HeadLineBean, whose only field is icon, not the larger
     * ChatInfoBean.HeadLineBean; the qualified name keeps the two apart.
     */
    @SerializedName("head_line")
    private List<DialogInfoBean.HeadLineBean> head_line;


    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getBillboard_type() {
        return billboard_type;
    }

    public void setBillboard_type(String billboard_type) {
        this.billboard_type = billboard_type;
    }

    /**
     * Reads the same public field that callers can also access directly.
     */
    public int getNobility_head_icon() {
        return nobility_head_icon;
    }

    public void setNobility_head_icon(int nobility_head_icon) {
        this.nobility_head_icon = nobility_head_icon;
    }

    /**
     * Null when guard_relation was absent from the JSON.
     */
    public GuardRelation getGuard_relation() {
        return guard_relation;
    }

    public void setGuard_relation(GuardRelation guard_relation) {
        this.guard_relation = guard_relation;
    }

    /**
     * Null when chat_info was absent, so callers must check it before reading its head_line or
     * level_cover.
     */
    public ChatInfoBean getChat_info() {
        return chat_info;
    }

    public void setChat_info(ChatInfoBean chat_info) {
        this.chat_info = chat_info;
    }

    /**
     * Null when the JSON had no detail object, so reading the vip level through getVip needs two
     * null checks.
     */
    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    /**
     * Returns the same object as the public count_line field, so a change made through either one
     * shows in both.
     */
    public CountLineBean getCount_line() {
        return count_line;
    }

    public void setCount_line(CountLineBean count_line) {
        this.count_line = count_line;
    }

    /**
     * Returns the top-level head_line list, which is separate from the list inside dialog_info
     * even though both hold the same element type.
     */
    public List<DialogInfoBean.HeadLineBean> getHead_line() {
        return head_line;
    }

    public void setHead_line(List<DialogInfoBean.HeadLineBean> head_line) {
        this.head_line = head_line;
    }

    /**
     * Null when auth_privilege was absent, so a check of chat_auth or lku_auth must guard against
     * that first.
     */
    public AuthPrivilegeBean getAuth_privilege() {
        return auth_privilege;
    }

    public void setAuth_privilege(AuthPrivilegeBean auth_privilege) {
        this.auth_privilege = auth_privilege;
    }

    /**
     * Returns the same object as the public dialog_info field; setting either one changes what
     * both return.
     */
    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public void setDialog_info(DialogInfoBean dialog_info) {
        this.dialog_info = dialog_info;
    }

    /**
     * Hands back the stored list itself, so changes the caller makes to it show in this model.
     */
    public List<BadgesBean> getBadges() {
        return badges;
    }

    public void setBadges(List<BadgesBean> badges) {
        this.badges = badges;
    }

    /**
     * Implements Serializable directly instead of extending BaseModel. The two name fields start
     * as empty strings, so a parsed object missing those keys holds "" rather than null, while the
     * int icon and count fields default to 0.
     */
    public static class FanClubInfo implements Serializable {
        public int fans_bg_icon;
        public int fans_anchor_bg_icon;
        public int fans_level_icon;
        public int fans_guard_icon;
        public int fans_anchor_guard_icon;
        public int fans_club_count;
        public String fans_club_name = "";
        public String fans_anchor_club_name = "";
    }

    /**
     * Holds a single icon int under the JSON key icon, which is 0 when the key is absent.
     */
    public static class UpstartBean implements Serializable {
        @SerializedName("icon")
        public int icon;
    }

    /**
     * Maps a count line object with a count, an href string, a message and a type. All four fields
     * are private and reached only through the accessors.
     */
    public static class CountLineBean extends BaseModel {

        @SerializedName("count")
        private int count;
        @SerializedName("href")
        private String href;
        @SerializedName("msg")
        private String msg;
        @SerializedName("type")
        private int type;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Groups a title object and a head_line list. The title is public and also has accessors,
     * while head_line is private.
     */
    public static class DialogInfoBean extends BaseModel {

        /**
         * head_line : [{"icon":1}]
         * title : {"title_icon":1,"user_card_res":1}
         */
        @SerializedName("title")
        public TitleBean title;
        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        public static class TitleBean extends BaseModel {

            @SerializedName("title_icon")
            private int title_icon;
            @SerializedName("user_card_res")
            private int user_card_res;

            /**
             * The accessor is named getIcon but reads title_icon, and setIcon writes it; the JSON
             * key stays title_icon.
             */
            public int getIcon() {
                return title_icon;
            }

            public void setIcon(int title_icon) {
                this.title_icon = title_icon;
            }

            public int getUser_card_res() {
                return user_card_res;
            }

            public void setUser_card_res(int user_card_res) {
                this.user_card_res = user_card_res;
            }
        }

        /**
         * The one-field element of head_line lists, also used for PrivilegeModel's own top-level
         * head_line.
         */
        public static class HeadLineBean extends BaseModel {

            @SerializedName("icon")
            private int icon;

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }
        }
    }

    /**
     * Wraps only the vip object, so both levels are reached through getDetail and then getVip.
     */
    public static class DetailBean extends BaseModel {
        @SerializedName("vip")
        private VipBean vip;

        public VipBean getVip() {
            return vip;
        }

        public void setVip(VipBean vip) {
            this.vip = vip;
        }

        /**
         * level is 0 and name is null when the vip object lacks those keys.
         */
        public static class VipBean extends BaseModel {
            @SerializedName("level")
            private int level;
            @SerializedName("name")
            private String name;

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Three ints per badge, read from icon, pos and code. The list keeps the order of the JSON
     * array.
     */
    public static class BadgesBean extends BaseModel {

        /**
         * icon : 1
         * pos : 1
         * code : 1
         */
        @SerializedName("icon")
        private int icon;
        @SerializedName("pos")
        private int pos;
        @SerializedName("code")
        private int code;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Has its own HeadLineBean, distinct from DialogInfoBean.HeadLineBean, so inside this class
     * head_line refers to the eleven-field version.
     */
    public static class ChatInfoBean extends BaseModel {

        /**
         * level_cover : {"icon_left":1}
         * head_line : [{"fans_level_icon":1,"fans_club_name":"","fans_bg_icon":1,"fans_guard_icon":1,"nobility_icon":1,"nobility_icon_v2":1,"icon":1,"type":1,"icon_res":1,"icon_res_small":1,"manager_icon":1}]
         */
        @SerializedName("level_cover")
        private LevelCoverBean level_cover;
        @SerializedName("head_line")
        private List<HeadLineBean> head_line;

        public LevelCoverBean getLevel_cover() {
            return level_cover;
        }

        public void setLevel_cover(LevelCoverBean level_cover) {
            this.level_cover = level_cover;
        }

        public List<HeadLineBean> getHead_line() {
            return head_line;
        }

        public void setHead_line(List<HeadLineBean> head_line) {
            this.head_line = head_line;
        }

        /**
         * Holds a single icon_left int, which is 0 when the key is absent.
         */
        public static class LevelCoverBean extends BaseModel {

            @SerializedName("icon_left")
            private int icon_left;

            public int getIcon_left() {
                return icon_left;
            }

            public void setIcon_left(int icon_left) {
                this.icon_left = icon_left;
            }
        }

        public static class HeadLineBean extends BaseModel {

            /**
             * fans_level_icon : 1
             * fans_club_name :
             * fans_bg_icon : 1
             * fans_guard_icon : 1
             * nobility_icon : 1
             * nobility_icon_v2 : 1
             * icon : 1
             * type : 1
             * icon_res : 1
             * icon_res_small : 1
             * manager_icon : 1
             */
            @SerializedName("fans_level_icon")
            private int fans_level_icon;
            /**
             * The only String field here. It has no initializer, so unlike the names in
             * FanClubInfo it is null when the key is absent.
             */
            @SerializedName("fans_club_name")
            private String fans_club_name;
            @SerializedName("fans_bg_icon")
            private int fans_bg_icon;
            @SerializedName("fans_guard_icon")
            private int fans_guard_icon;
            @SerializedName("nobility_icon")
            private int nobility_icon;
            @SerializedName("nobility_icon_v2")
            private int nobility_icon_v2;
            @SerializedName("icon")
            private int icon;
            @SerializedName("type")
            private int type;
            @SerializedName("icon_res")
            private int icon_res;
            /**
             * Public, unlike its sibling fields, so it can be read directly as well as through its
             * accessor.
             */
            @SerializedName("icon_res_small")
            public int icon_res_small;
            @SerializedName("manager_icon")
            private int manager_icon;

            public int getFans_level_icon() {
                return fans_level_icon;
            }

            public void setFans_level_icon(int fans_level_icon) {
                this.fans_level_icon = fans_level_icon;
            }

            public String getFans_club_name() {
                return fans_club_name;
            }

            public void setFans_club_name(String fans_club_name) {
                this.fans_club_name = fans_club_name;
            }

            public int getFans_bg_icon() {
                return fans_bg_icon;
            }

            public void setFans_bg_icon(int fans_bg_icon) {
                this.fans_bg_icon = fans_bg_icon;
            }

            public int getFans_guard_icon() {
                return fans_guard_icon;
            }

            public void setFans_guard_icon(int fans_guard_icon) {
                this.fans_guard_icon = fans_guard_icon;
            }

            public int getNobility_icon() {
                return nobility_icon;
            }

            public void setNobility_icon(int nobility_icon) {
                this.nobility_icon = nobility_icon;
            }

            public int getNobility_icon_v2() {
                return nobility_icon_v2;
            }

            public void setNobility_icon_v2(int nobility_icon_v2) {
                this.nobility_icon_v2 = nobility_icon_v2;
            }

            public int getIcon() {
                return icon;
            }

            public void setIcon(int icon) {
                this.icon = icon;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getIcon_res() {
                return icon_res;
            }

            public void setIcon_res(int icon_res) {
                this.icon_res = icon_res;
            }

            public int getIcon_res_small() {
                return icon_res_small;
            }

            public void setIcon_res_small(int icon_res_small) {
                this.icon_res_small = icon_res_small;
            }

            public int getManager_icon() {
                return manager_icon;
            }

            public void setManager_icon(int manager_icon) {
                this.manager_icon = manager_icon;
            }
        }
    }

    /**
     * Two int flags read from chat_auth and lku_auth; both are 0 when their keys are absent.
     */
    public static class AuthPrivilegeBean extends BaseModel {

        /**
         * chat_auth : 1
         * lku_auth : 1
         */
        @SerializedName("chat_auth")
        private int chat_auth;
        @SerializedName("lku_auth")
        private int lku_auth;

        public int getChat_auth() {
            return chat_auth;
        }

        public void setChat_auth(int chat_auth) {
            this.chat_auth = chat_auth;
        }

        public int getLku_auth() {
            return lku_auth;
        }

        public void setLku_auth(int lku_auth) {
            this.lku_auth = lku_auth;
        }
    }
}
