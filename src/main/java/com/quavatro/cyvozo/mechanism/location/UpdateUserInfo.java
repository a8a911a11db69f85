/*
 * Posts a location string to the server as a USER_UPDATE_INFO request. Only the location field is
 * set, so the other profile fields keep their null defaults.
 */
package com.quavatro.cyvozo.mechanism.location;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

class UpdateUserInfo {

    /**
     * Called by GeoLocation.update with the city string.
     */
    static void updateLocation(String location) {
        UpdateUserInfoParam param = new UpdateUserInfoParam();
        param.location = location;
        // No callback is passed here, so only the DefaultSubscriber tagged UpdateUserInfo sees the
        // result.
        HttpRequests.sendRequest(param, new HttpResponse<>(BaseModel.class), null, (byte) 0)
                .subscribe(new DefaultSubscriber("UpdateUserInfo"));
    }

    @RequestBuilder.RequestConfig(type = "USER_UPDATE_INFO", builderClass = InkeDefaultURLBuilder.class)
    private static class UpdateUserInfoParam extends ParamEntity{
        /**
         * Boxed types let these default to null rather than zero, since this class assigns nothing
         * but location.
         */
        public Integer gender;
        public String nick;
        public String description;
        public String location;
        public String portrait;
        public Integer verified;
        public Integer force;
        public String verified_reason;
    }
}
