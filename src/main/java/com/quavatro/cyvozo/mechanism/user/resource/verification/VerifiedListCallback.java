/*
 * Handles the verified-list response: only a successful response with data and a non-empty
 * resource list is saved into the store's persisted value and then applied through storeModels;
 * anything else, failures included, changes nothing.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.ResponseCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

class VerifiedListCallback implements ResponseCallback<HttpResponse<VerifiedModelStore.VerifiedListModel>> {
    VerifiedModelStore store;

    VerifiedListCallback(VerifiedModelStore store) {
        this.store = store;
    }

    @Override
    public void onSuccess(HttpResponse<VerifiedModelStore.VerifiedListModel> res) {
        // A null response, a failed one or one without data all fail this test and return without
        // any error being reported.
        boolean valid = res != null && res.isSuccess() && res.getData() != null;

        if (!valid) {
            return;
        } else {
            VerifiedModelStore.VerifiedListModel list = res.getData();
            // An empty list is neither persisted nor applied, so the previously cached list and
            // models stay as they were.
            if (CollectionUtils.isEmpty(list.resources)) return;
            // Persisted before being applied; storeModels repeats checks that have already passed
            // here.
            store.persisted.setValue(list);
            store.storeModels(list);
        }
    }

    /**
     * Failures are ignored and existing models are kept.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
    }
}
