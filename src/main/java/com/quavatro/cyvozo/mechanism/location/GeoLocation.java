/*
 * Sends a device position to the server as a GPS_LOCATE_UPDATE request, then posts its city as the
 * user's location through UpdateUserInfo. Both requests are fired without waiting. Each result
 * goes to a DefaultSubscriber tagged with its request name, and the position request's result also
 * goes to GeoLocationCallback.
 */
package com.quavatro.cyvozo.mechanism.location;

import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GeoLocation {

    /**
     * Reports a new position to the server, and its city as the user's location.
     */
    public static void update(String province, String city, String longitude, String latitude) {
        GpsLocateUpdateReq req = new GpsLocateUpdateReq();
        req.province = province;
        req.city = city;
        req.longitude = longitude;
        req.latitude = latitude;
        // The response is parsed into BaseModel, and the trailing byte argument is zero, as in
        // UpdateUserInfo.
        HttpRequests.sendRequest(req, new HttpResponse<>(BaseModel.class), new GeoLocationCallback(), (byte) 0)
                .subscribe(new DefaultSubscriber("GpsLocateUpdate"));
        // Issued once the first request is subscribed, not in its callback, so the city is posted
        // whatever the position request returns.
        UpdateUserInfo.updateLocation(city);
    }

    /**
     * Ties this parameter object to the GPS_LOCATE_UPDATE request type and to
     * InkeDefaultURLBuilder.
     */
    @RequestBuilder.RequestConfig(type = "GPS_LOCATE_UPDATE", builderClass = InkeDefaultURLBuilder.class)
    private static class GpsLocateUpdateReq extends ParamEntity {
        String province;
        String city;
        String longitude;
        String latitude;
    }
}
