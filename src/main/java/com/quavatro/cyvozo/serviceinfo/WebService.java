/*
 * Builds the two service-info fetch requests and sends both through HttpRequests. One uses the
 * LIVE_SERVICEINFO request type with the cached md5; the other goes to an explicit backup URL with
 * an empty md5. Both share a response handler that parses the body with ServiceInfoJson and counts
 * the parse as successful only when a model comes out.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;

import org.json.JSONObject;

import rx.Observable;

/**
 * 基于Java代码配置定义的网络服务接口定义
 */
class WebService {

    /**
     * 主服务器更新服务配置信息
     *
     * @param md5 md5
     * @return Observable
     */
    static Observable<HttpResponse<ServiceInfoModel>> fetchServiceInfo(String md5) {
        ReqServiceInfoParam param = new ReqServiceInfoParam();
        param.md5 = md5;
        return HttpRequests.sendRequest(param, new ServiceInfoResponseHandler(), null, (byte) 0);
    }

    /**
     * 从备用服务器更新服务配置信息
     *
     * @param requestUrl requestUrl
     * @return Observable
     */
    static Observable<HttpResponse<ServiceInfoModel>> fetchServiceInfoFromBackup(String requestUrl) {
        ReqServiceInfoFromBkParam param = new ReqServiceInfoFromBkParam();
        // The backup request always sends an empty md5, while the primary request sends the cached
        // value.
        param.md5 = "";
        param.requestUrl = requestUrl;
        return HttpRequests.sendRequest(param, new ServiceInfoResponseHandler(), null, (byte) 0);
    }

    /**
     * parse writes into the inherited data field, and each request creates its own handler
     * instance.
     */
    private static class ServiceInfoResponseHandler extends HttpResponse<ServiceInfoModel> {

        ServiceInfoResponseHandler() {
            super(ServiceInfoModel.class);
        }

        @Override
        public boolean parse(String body, JSONObject jsonObject) {
            // The whole body is parsed and the JSONObject argument is ignored; parse returns true
            // only when a model was produced.
            data = ServiceInfoJson.parseServiceInfo(body);
            return data != null;
        }
    }

    /**
     * This config names no request type; fetchServiceInfoFromBackup sets requestUrl on the
     * instance instead.
     */
    @RequestBuilder.RequestConfig(builderClass = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoFromBkParam extends ParamEntity {
        public String md5 = "";
    }

    //region ReqParamEntity
    @RequestBuilder.RequestConfig(type = "LIVE_SERVICEINFO", builderClass = InkeDefaultURLBuilder.class)
    private static class ReqServiceInfoParam extends ParamEntity {
        /**
         * fetchServiceInfo overwrites this with the cache's md5 before sending.
         */
        public String md5 = "";
    }

    //endregion
}
