package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import android.support.annotation.RestrictTo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RankLevelStore {

    /**
     * Keyed by level number; a later model for the same level replaces the earlier one.
     */
    Map<Integer, RankLevelModel> levels;

    Object lock;

    /**
     * The request type and URL builder are read from this annotation at runtime.
     */
    @RequestBuilder.RequestConfig(type = "RANK_RESOURCE", builderClass = InkeDefaultURLBuilder.class)
    private static class RequestRankResourceParam extends ParamEntity {
        public String version;
        public int ui_version;
        public String scale;
    }

    private static class RankLevelListModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        public int version;

        public ArrayList<RankLevelModel> resources;
    }
}
