/*
 * Keeps the rank level resources from the server as a singleton store. load sends a RANK_RESOURCE
 * request and keeps only successful responses whose resources list is non-null. It then emits each
 * RankLevelModel on its own to a PutLevelAction bound to this store. Errors go to
 * CrashReportAction1 tagged "RankResource".
 */
package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import android.support.annotation.RestrictTo;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RankLevelStore {
    private static final RankLevelStore INSTANCE = new RankLevelStore();

    public static RankLevelStore getInstance() {
        return INSTANCE;
    }

    /**
     * Plain HashMap with package access, so it has no synchronization of its own.
     */
    Map<Integer, RankLevelModel> levels = new HashMap<>();

    Object lock = new Object();

    /**
     * Fetches the rank level resources and stores each one by its level.
     */
    public void load() {
        // No callback is passed, so the models reach the store only through the subscriber chain
        // below. A response with null resources is dropped by the filter before flatMap, which
        // avoids passing null to Observable.from.
        HttpRequests.sendRequest(new RequestRankResourceParam(), new HttpResponse<>(RankLevelListModel.class), null, (byte) 0)
                .filter(response -> response.isSuccess() && response.getData().resources != null)
                .flatMap(response -> Observable.from(response.getData().resources))
                .subscribe(new PutLevelAction(this), new CrashReportAction1("RankResource"));
    }

    /**
     * The annotation gives the request type and the builder class used to compose the URL. The
     * public fields are never assigned, so version and scale stay null and ui_version stays 0.
     */
    @RequestBuilder.RequestConfig(type = "RANK_RESOURCE", builderClass = InkeDefaultURLBuilder.class)
    private static class RequestRankResourceParam extends ParamEntity {
        public String version;
        public int ui_version;
        public String scale;
    }

    /**
     * Response body type. Its resources list may be null, and load filters that case out.
     */
    private static class RankLevelListModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        public int version;

        public ArrayList<RankLevelModel> resources;
    }
}
