/*
 * Subclasses supply the atom params, headers, URL lookup, https params and the parseAfter hook;
 * the base class holds url and the two param maps that the RequestBuilder getters hand out. Both
 * parse paths end in finishParse, which fills the common params and runs parseAfter only when a
 * URL was found.
 */
package com.quavatro.cyvozo.network.builder;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a request entity into a URL and params: the URL comes from the request type through
 * parseUrlInterceptor, else from the entity's requestUrl; the entity's fields become the params
 * and the atom params the common params. Without a URL the parse fails and parseAfter is skipped.
 */
public abstract class AbstractURLBuilder implements RequestBuilder {
    protected String url;
    /**
     * Both maps keep insertion order and are never cleared, so a second parse on the same builder
     * adds to what the first one left.
     */
    protected Map<String, Object> commonParamsMap = new LinkedHashMap<>();
    protected Map<String, Object> paramsMap = new LinkedHashMap<>();
    private boolean parseSuccess;
    private Priority priority = Priority.NORMAL;
    private long cacheTimeout;

    protected abstract Map<String, String> getAtomParamsMap();

    protected abstract LinkedHashMap<String, String> getAtomHeaderMap(String url);

    protected abstract void parseAfter();

    public abstract String parseUrlInterceptor(String url);

    public abstract Map<String, String> getHttpsCommonParams();

    @Override
    public void parse(RequestConfig config, Map<String, Field> pageParamsMap, IParamEntity paramEntity) {
        priority = config.priority();
        cacheTimeout = config.cacheTimeout();
        // config.type() is a lookup key, not a URL; the entity's own requestUrl is used only when
        // the lookup gives nothing and the entity is a ParamEntity.
        url = parseUrlInterceptor(config.type());
        if (TextUtils.isEmpty(url) && paramEntity instanceof ParamEntity) {
            url = ((ParamEntity) paramEntity).requestUrl;
        }
        for (Map.Entry<String, Field> e : pageParamsMap.entrySet()) {
            try {
                // Fields may be private, so each is made accessible before reading; a null value
                // leaves the key out, and a field that still cannot be read is skipped.
                e.getValue().setAccessible(true);
                Object value = e.getValue().get(paramEntity);
                if (value != null) {
                    paramsMap.put(e.getKey(), value);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        finishParse();
    }

    @Override
    public void parse(ParamEntityInternal.Entity entity, Map<String, String> fields) {
        url = entity.url;
        // This path takes the url and ready string fields directly, leaving priority at NORMAL and
        // the cache timeout at 0.
        paramsMap.putAll(fields);
        finishParse();
    }

    private void finishParse() {
        if (TextUtils.isEmpty(url)) {
            parseSuccess = false;
            return;
        }
        Map<String, String> atom = getAtomParamsMap();
        if (atom != null) {
            commonParamsMap.putAll(atom);
        }
        // The https params are merged after the atom params, so on a shared key their value wins
        // while the key keeps its first position.
        Map<String, String> https = getHttpsCommonParams();
        if (https != null) {
            commonParamsMap.putAll(https);
        }
        // parseAfter sees the filled common params; parseSuccess turns true only after it returns,
        // so an exception there leaves the parse marked as failed.
        parseAfter();
        parseSuccess = true;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, Object> getParams() {
        return paramsMap;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        return commonParamsMap;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean isReTry() {
        return false;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return null;
    }

    @Override
    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        return getAtomHeaderMap(url);
    }

    @Override
    public long getCacheTimeout() {
        return cacheTimeout;
    }
}
