/*
 * Keeps verification resources as a singleton, indexed in a SparseArray by each model's int id.
 * load sends a VERIFIED_RESOURCE request and gives the parsed VerifiedListModel to a
 * VerifiedListCallback bound to this store. A DefaultSubscriber tagged "VerifiedResource"
 * subscribes to the request. storeModels is the package-visible entry that fills the array.
 * persisted holds the same list type under the "verified_resources" cache key.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import android.support.annotation.RestrictTo;
import android.util.SparseArray;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.persist.PersistedValue;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VerifiedModelStore {
    private static final VerifiedModelStore INSTANCE = new VerifiedModelStore();

    public static VerifiedModelStore getInstance() {
        return INSTANCE;
    }

    /**
     * Writing through setValue also passes the list to ObjectCache under "verified_resources".
     */
    PersistedValue<VerifiedListModel> persisted = new PersistedValue<>("verified_resources");

    private SparseArray<VerifiedModel> models = new SparseArray<>();

    /**
     * Fetches the verification resources; the callback persists and stores them.
     */
    public void load() {
        HttpRequests.sendRequest(new RequestVerifiedResourceParam(), new HttpResponse<>(VerifiedListModel.class), new VerifiedListCallback(this), (byte) 0)
                .subscribe(new DefaultSubscriber("VerifiedResource"));
    }

    /**
     * Ignores a null list and a null or empty resources list. Entries are added without clearing
     * older ones, and a repeated id replaces the earlier model. For example, ids 3, 7, 3 leave two
     * entries, with the last model stored at key 3.
     */
    final void storeModels(VerifiedListModel list) {
        if (list == null) return;
        if (CollectionUtils.isEmpty(list.resources)) return;
        for (VerifiedModel data : list.resources) {
            models.put(data.id, data);
        }
    }

    static class VerifiedListModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        public int version;

        public ArrayList<VerifiedModel> resources;

        /**
         * Private constructor, so code outside VerifiedModelStore cannot create one with new.
         */
        private VerifiedListModel() {
        }
    }

    @RequestBuilder.RequestConfig(type = "VERIFIED_RESOURCE", builderClass = InkeDefaultURLBuilder.class)
    private static class RequestVerifiedResourceParam extends ParamEntity {
        public String version, scale;
    }
}
