/*
 * Receives the result of the position update. Both success and failure are ignored, so nothing
 * acts on that request's outcome.
 */
package com.quavatro.cyvozo.mechanism.location;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

final class GeoLocationCallback implements HttpCallback<HttpResponse<BaseModel>> {
    @Override
    public void onSuccess(HttpResponse<BaseModel> data) {

    }

    @Override
    public void onFailure(int httpCode, String errorMessage) {

    }
}
