/*
 * Holds the client IP address reported by the server in one static field that starts as "".
 * refresh sends an IP_REFLECT request built by InkeDefaultURLBuilder, and the callback stores the
 * reply through setIp. getIp returns the last stored value, or "" until a reply arrives.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

public class IpAddressManager {

    /**
     * The callback writes this and getIp reads it; volatile makes each write visible to later
     * reads on other threads.
     */
    private volatile static String ip = "";

    private IpAddressManager() {
    }

    private static final IpAddressManager instance = new IpAddressManager();

    public static IpAddressManager getInstance() {
        return instance;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Asks the server which address it sees this client at; the callback stores it.
     */
    public void refresh() {
        IpAddressCallback callback = new IpAddressCallback();
        callback.manager = this;
        HttpRequests.sendRequest(new GetIpParams(), new HttpResponse<>(IpAddressRespModel.class), callback, (byte) 0)
                .subscribe(new DefaultSubscriber("IpReflect"));
    }

    /**
     * Has no fields: the request type and the URL builder come only from the annotation.
     */
    @RequestBuilder.RequestConfig(type = "IP_REFLECT", builderClass = InkeDefaultURLBuilder.class)
    private static class GetIpParams extends ParamEntity {

    }

    static class IpAddressRespModel extends BaseModel {
        public String ip;

        private IpAddressRespModel() {
        }
    }


    final void setIp(String ip) {
        this.ip = ip;
    }
}
