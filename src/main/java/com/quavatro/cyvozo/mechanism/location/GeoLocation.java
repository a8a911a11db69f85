package com.quavatro.cyvozo.mechanism.location;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class GeoLocation {

    /**
     * Coordinates are held as strings, so their format and precision are set by whoever fills
     * them.
     */
    @RequestBuilder.RequestConfig(type = "GPS_LOCATE_UPDATE", builderClass = InkeDefaultURLBuilder.class)
    private static class GpsLocateUpdateReq extends ParamEntity {
        String province;
        String city;
        String longitude;
        String latitude;
    }
}
