/*
 * Decides whether a request gets the ast=1 parameter and tests whether a URL uses the https
 * scheme.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    /**
     * Returns a new map holding only ast=1, or null. An empty url gives null. A serviceinfo/info
     * url with ast_switch on for the current login state gets the map, and any other url gets it
     * only when isHttp is true.
     */
    public static Map<String, String> buildAstParams(String url, boolean isHttp) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (url.contains("serviceinfo/info") && ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLoggedIn(), "ast_switch")) {
            Map<String, String> map = new HashMap<String, String>();
            if (url.contains("serviceinfo/info") && ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLoggedIn(), "ast_switch")) {
                map.put("ast", "1");
                return map;
            }
        }
        if (isHttp) {
            // 不在做判断，都加上
            Map<String, String> map = new HashMap<String, String>();
            map.put("ast", "1");
            return map;
        }
        return null;
    }

    public static boolean isHttpsUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            url = url.toLowerCase();
            return url.startsWith("https");
        }
        return false;
    }
}
