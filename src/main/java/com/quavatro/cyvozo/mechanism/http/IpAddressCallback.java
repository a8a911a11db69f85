/*
 * Handles the IP lookup response and passes a non-empty address to the IpAddressManager in
 * manager, which refresh assigns before sending the request.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

class IpAddressCallback implements HttpCallback<HttpResponse<IpAddressManager.IpAddressRespModel>> {
    IpAddressManager manager;

    @Override
    public void onSuccess(HttpResponse<IpAddressManager.IpAddressRespModel> resultHttpResponse) {

        // A null, unsuccessful or empty response, or an empty ip string, leaves the stored address
        // unchanged; failures are ignored as well.
        if (resultHttpResponse != null && resultHttpResponse.isSuccess && resultHttpResponse.getResult() != null) {
            IpAddressManager.IpAddressRespModel result = resultHttpResponse.getResult();

            if (!StringUtils.isEmpty(result.ip)) {
                manager.setIp(result.ip);
            }
        }


    }

    @Override
    public void onFailure(int msg_id, String msg) {

    }
}
