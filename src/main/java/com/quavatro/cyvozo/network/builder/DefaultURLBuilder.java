/*
 * Supplies the hooks of AbstractURLBuilder from values set through chained setters. It returns the
 * stored atom parameter and header maps, leaves URLs unencrypted and returns null from the URL
 * interceptor. parseAfter computes the cache key as the MD5 of the inherited url joined with
 * commonParamsMap and paramsMap by UrlComposer. As a result, any key set earlier through
 * setCacheKey is overwritten once parseAfter runs.
 */
package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.utils.Md5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultURLBuilder extends AbstractURLBuilder {
    private String cacheKey;
    /**
     * LinkedHashMap keeps headers in insertion order.
     */
    private LinkedHashMap<String, String> mAtomHeaderMap;

    private Map<String, String> mAtomParamsMap;
    private Map<String, String> mHttpsCommonParams;
    /**
     * Stays 0 unless setRequestType is called.
     */
    private byte mRequestType = 0;

    public DefaultURLBuilder() {
    }

    public void setHttpsCommonParams(Map<String, String> httpsCommonParams) {
        mHttpsCommonParams = httpsCommonParams;
    }

    public DefaultURLBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public DefaultURLBuilder setAtomParamsMap(Map<String, String> paramsMap) {
        this.mAtomParamsMap = paramsMap;
        return this;
    }

    public DefaultURLBuilder setAtomHeaderMap(LinkedHashMap<String, String> headerMap) {
        this.mAtomHeaderMap = headerMap;
        return this;
    }

    public DefaultURLBuilder setRequestType(byte type) {
        this.mRequestType = type;
        return this;
    }

    @Override
    protected Map<String, String> getAtomParamsMap() {
        return mAtomParamsMap;
    }

    /**
     * The url argument is ignored, and the same header map is returned for every URL.
     */
    @Override
    protected LinkedHashMap<String, String> getAtomHeaderMap(String url) {
        return mAtomHeaderMap;
    }

    @Override
    protected void parseAfter() {
        parseCacheKey();
    }

    /**
     * Returns null for any url.
     */
    @Override
    public String parseUrlInterceptor(String url) {
        return null;
    }

    /**
     * Identity: the URL is returned unchanged.
     */
    @Override
    public String urlEncryption(String url) {
        return url;
    }

    public void parseCacheKey() {
        this.cacheKey = parseCacheKey(url, commonParamsMap, paramsMap);
    }

    /**
     * The raw Map varargs reach buildUrl unchecked. A null map is skipped there rather than
     * failing.
     */
    private String parseCacheKey(String url, Map... paramsMaps) {
        return Md5Utils.md5(UrlComposer.create().buildUrl(url, paramsMaps));
    }

    @Override
    public String getCacheKey() {
        return this.cacheKey;
    }

    @Override
    public byte getReqType() {
        return mRequestType;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        return mHttpsCommonParams;
    }
}
