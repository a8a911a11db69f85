/*
 * Answers the Dart getLocation call with a map of the location fields held by the shared
 * LocationManager instance, read synchronously on the calling thread.
 */
package com.sytenia.yimi.plugins;

import com.quavatro.cyvozo.location.LocationManager;
import com.quavatro.cyvozo.location.model.LocationInfo;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class LocationPlugin extends BaseFlutterPlugin {

    public LocationPlugin(ShimPluginRegistry registry, String pluginName) {
        super(registry, pluginName);
        // The handler is registered in the constructor, before attach, so it is in place before
        // the channel can deliver calls.
        addMethodHandler("getLocation", (call, result) -> LocationPlugin.this.getLocation(call, result));
    }

    private void getLocation(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> locationMap = new HashMap<>();

        LocationInfo locationInfo = LocationManager.getInstance().getLocationInfo();
        // When no location is known yet, the reply is an empty map rather than an error, so the
        // Dart side must treat missing keys as unknown.
        if (locationInfo != null) {
            locationMap.put("city", locationInfo.city);
            locationMap.put("province", locationInfo.province);
            locationMap.put("latitude", locationInfo.latitude);
            locationMap.put("longitude", locationInfo.longitude);
            locationMap.put("cityCode", locationInfo.cityCode);
            locationMap.put("adCode", locationInfo.adCode);
            locationMap.put("country", locationInfo.country);
            locationMap.put("originCountry", locationInfo.originCountry);
            locationMap.put("district", locationInfo.district);
        }
        result.success(locationMap);
    }
}
