/*
 * Names the configuration entries that hold service URLs, among them image, voice, feedback,
 * certification, ranking and logging entries. Each constant's key is the same text as its name.
 * getUrl looks that key up in the ServiceInfoManager singleton on every call, so the value
 * reflects whatever configuration that manager holds at the time.
 */
package com.quavatro.cyvozo.mechanism.network;

import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

public enum ConfigUrl {
    IMAGE_SCALE("IMAGE_SCALE"),
    IMAGE_UPLOAD("IMAGE_UPLOAD"),
    IMAGE("IMAGE"),
    CONVERSION_QA("CONVERSION_QA"),
    LRC_DOWNLOAD("LRC_DOWNLOAD"),
    BZ_MEDIAURL("BZ_MEDIAURL"),
    DRC_DOWNLOAD("DRC_DOWNLOAD"),
    FEEDBACK_REPORT("FEEDBACK_REPORT"),
    VOICE_UPLOAD("VOICE_UPLOAD"),
    CERTIF_AUTH_PAGE("CERTIF_AUTH_PAGE"),
    USER_INKE_VERIFY("USER_INKE_VERIFY"),
    LOG_BASIC_RT("LOG_BASIC_RT"),
    LOG_BASIC_NRT("LOG_BASIC_NRT"),
    LOG_LIVE_QUALITY_RT("LOG_LIVE_QUALITY_RT"),
    LOG_CLICK_PV_NRT("LOG_CLICK_PV_NRT"),
    LOG_USER_ACTION_NRT("LOG_USER_ACTION_NRT"),
    LOG_NETWORK_CHECK("LOG_NETWORK_CHECK"),
    /**
     * The _BK entries are keys distinct from their plain counterparts and are resolved on their
     * own.
     */
    LOG_BASIC_RT_BK("LOG_BASIC_RT_BK"),
    LOG_BASIC_NRT_BK("LOG_BASIC_NRT_BK"),
    LOG_LIVE_QUALITY_RT_BK("LOG_LIVE_QUALITY_RT_BK"),
    LOG_CLICK_PV_NRT_BK("LOG_CLICK_PV_NRT_BK"),
    LOG_USER_ACTION_NRT_BK("LOG_USER_ACTION_NRT_BK"),
    CERTIF_USER_INFO("CERTIF_USER_INFO"),
    VOICE_DOWNLOAD("VOICE_DOWNLOAD"),
    RANK_INFO_PAGE("RANK_INFO_PAGE");

    /**
     * For every constant this equals name(), so getKey and name() return the same string.
     */
    private String key;

    ConfigUrl(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    // Resolves this entry's URL from the service configuration by its key.
    public String getUrl() {
        // There is no caching here. Each call queries the manager anew, and what an absent key
        // yields is up to that manager.
        return ServiceInfoManager.getInstance().getConfigValue(getKey());
    }
}
