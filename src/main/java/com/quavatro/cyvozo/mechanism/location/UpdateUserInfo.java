package com.quavatro.cyvozo.mechanism.location;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

class UpdateUserInfo {

    @RequestBuilder.RequestConfig(type = "USER_UPDATE_INFO", builderClass = InkeDefaultURLBuilder.class)
    private static class UpdateUserInfoParam extends ParamEntity{
        /**
         * Integer instead of int lets gender, verified and force stay null when unset, rather than
         * defaulting to zero like a primitive.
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
