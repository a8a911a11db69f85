/*
 * Gives the shared URL builder its common behavior: atom params from CommonParamsManager's
 * headers, URLs looked up by key in ServiceInfoManager, final URLs passed through SecretManager,
 * and a cache key made after parsing.
 */
package com.quavatro.cyvozo.mechanism.http.build;

import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.common.util.TextCodec;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.mechanism.http.HttpUtils;
import com.quavatro.cyvozo.mechanism.secret.SecretManager;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlComposer;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.Map;

/**
 * Every builder starts with the common headers as its atom params.
 */
public class InkeDefaultURLBuilder extends DefaultURLBuilder {

    public InkeDefaultURLBuilder(){
        setRequestType((byte) 0);
        // Set here so that finishParse merges these into the common params before any https
        // params.
        setAtomParamsMap(CommonParamsManager.getInstance().getHeadersCopy());
    }
    @Override
    protected void parseAfter() {
        // Set default Cache Key
        parseCacheKey();
    }

    @Override
    public void parseCacheKey() {
        // The cache key covers the URL plus common and request params, so any param change yields
        // a different key. parseAfter sets it once parsing ends.
        setCacheKey(parseCacheKey(url, commonParamsMap, paramsMap));
    }

    /**
     * Composes one URL string from the url and the given maps through UrlComposer, and keeps its
     * TextCodec encoding rather than the raw URL.
     */
    private String parseCacheKey(String url, Map... params){
        String cacheUrl = UrlComposer.create().buildUrl(url, params);
        return TextCodec.encode(cacheUrl);
    }

    @Override
    public String parseUrlInterceptor(String originUrl) {
        // The key here comes from RequestConfig.type(); a null or empty result makes the base
        // parse fall back to the entity's requestUrl.
        if (!StringUtils.isEmpty(originUrl)) {
            // An empty url gives null. Otherwise the URL is replaced by ServiceInfoManager's
            // configured value for it.
            return ServiceInfoManager.getInstance().getConfigValue(originUrl);
        }
        return null;
    }

    @Override
    public String urlEncryption(String originUrl) {
        // HttpDispatcher applies this to the fully composed URL, query included.
        return SecretManager.getInstance().convert(originUrl);
    }


    @Override
    public Map<String, String> getHttpsCommonParams() {
        // The HTTPS test is passed as isHttp, so ast=1 is added to every https URL.
        return HttpUtils.buildAstParams(url,HttpUtils.isHttpsUrl(url));
    }
}
