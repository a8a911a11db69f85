/*
 * Describes one HTTP request: URL, method, timeout, cache settings, response entity class, and a
 * set of extra parameters held in an HttpParams. buildUrl first appends the common parameters from
 * CommonParamsManager when atom params are enabled. Then, for GET only, it appends the extras as
 * URL-encoded key=value pairs. For other methods the extras stay out of the URL and are available
 * as JSON through transParamsToJson and transToJson. getUrl builds a GET URL from the extras
 * alone, and getOriginUrl returns the URL as given.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.network.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParams implements Serializable {

    private static final long serialVersionUID = 6363324205016433945L;
    /**
     * Method codes for setMethod; getUrl and buildUrl put the extras in the URL only for GET.
     */
    public static final int GET = 0x00;
    public static final int POST = 0x01;
    private int mMethod = GET;
    /**
     * Stays 0 unless setConnectTimeout is called.
     */
    private int mConnectTimeout;
    private static final String UTF_8 = "UTF-8";
    private final String mUrl;
    private final Class<?> mEntityClass;
    private final boolean mIsNeedCache;
    private final long mCacheTime;
    /**
     * When false, buildAtomParamsUrl returns the URL without the common parameters.
     */
    private final boolean mIsNeedAtomParams;

    /**
     * Only this constructor can enable caching; constructors without an atom flag set it to true.
     */
    public RequestParams(String url, Class<?> clazz, boolean isNeedCache, long cacheTime) {

        this.mUrl = url;
        this.mEntityClass = clazz;
        this.mIsNeedCache = isNeedCache;
        this.mCacheTime = cacheTime;
        this.mIsNeedAtomParams = true;

    }

    public RequestParams(String url, Class<?> clazz, boolean isNeedAtomParams) {

        this.mUrl = url;
        this.mEntityClass = clazz;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = isNeedAtomParams;

    }

    public RequestParams(String url, boolean isNeedAtomParams) {

        this.mUrl = url;
        this.mEntityClass = null;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = isNeedAtomParams;

    }

    public RequestParams(String url, Class<?> clazz) {

        this.mUrl = url;
        this.mEntityClass = clazz;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = true;
    }

    public RequestParams(String url) {

        this.mUrl = url;
        this.mEntityClass = null;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = true;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    public int getMethod() {
        return this.mMethod;
    }


    public Class<?> getEntityClass() {
        return this.mEntityClass;
    }

    public boolean isNeedCache() {
        return this.mIsNeedCache;
    }

    public long getCacheTime() {
        return this.mCacheTime;
    }

    public boolean isNeedAtomParams() {
        return mIsNeedAtomParams;
    }

    /**
     * Extra per-request parameters added through addParam, kept apart from the common parameters
     * that buildUrl reads from CommonParamsManager each time it runs.
     */
    private HttpParams mHttpParams = new HttpParams();

    public HttpParams getHttpParams() {
        return mHttpParams;
    }

    /**
     * Copies every key of another HttpParams as a string through optString, so numbers, booleans
     * and nested JSON arrive as text, for example 5 becomes "5". If anything throws, the stack
     * trace is printed and the keys copied so far remain.
     */
    public RequestParams addParam(HttpParams extraParams) {
        try {
            JSONObject data = extraParams.getJsonObj();
            if (null != data) {
                Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = data.optString(key);
                    addParam(key, value);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return this;

    }

    public void addParam(String k, String v) {
        this.mHttpParams.put(k, v);
    }

    public void addParam(String k, int v) {
        this.mHttpParams.put(k, v);
    }

    public void addParam(String k, long v) {
        this.mHttpParams.put(k, v);
    }

    public void addParam(String k, boolean v) {
        this.mHttpParams.put(k, v);
    }

    public void addParam(String k, JSONArray v) {
        this.mHttpParams.put(k, v);
    }

    public void addParam(String k, JSONObject v) {
        this.mHttpParams.put(k, v);
    }

    /**
     * Returns the value's toString; if reading it throws, including for a null value, the stack
     * trace is printed and null is returned.
     */
    public String get(String k) {
        try {
            return this.mHttpParams.get(k).toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * Only overwrites a key that already exists, so calling replace with a missing key adds
     * nothing; a null iterator throws inside the try and only its stack trace is printed.
     */
    public void replace(String k, String v) {
        try {
            Iterator<String> keySetIterator = getIterator();
            while (keySetIterator.hasNext()) {
                String key = keySetIterator.next();
                if (key.equals(k)) {
                    this.mHttpParams.put(k, v);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Scans the keys one by one; also returns false when there is no JSON object, because the
     * exception from the null iterator is caught.
     */
    public boolean contain(String k) {
        try {
            Iterator<String> keySetIterator = getIterator();
            while (keySetIterator.hasNext()) {
                String key = keySetIterator.next();
                if (key.equals(k)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * getUrl and buildUrl treat a null result as "no extras".
     */
    public Iterator<String> getIterator() {
        if (getJSONObject() != null) {
            return getJSONObject().keys();
        }

        return null;
    }

    public JSONObject getJSONObject() {
        return mHttpParams.getJsonObj();
    }

    /**
     * Only a non-empty URL with extras and the GET method gets a query; every other case returns
     * mUrl unchanged. Values are URL-encoded as UTF-8, so "x y" becomes "x+y".
     */
    public String getUrl() {
        if (!StringUtils.isEmpty(mUrl)) {
            if (getIterator() != null) {
                if (getMethod() == GET) {

                    JSONObject data = getJSONObject();
                    Iterator<String> it = getIterator();
                    StringBuilder url = new StringBuilder(mUrl);
                    if (!mUrl.contains("?")) {
                        url.append("?");
                    }

                    while (it.hasNext()) {
                        String key = it.next();
                        String value = data.optString(key);
                        if (value != null) {
                            if (url.length() > 0) {
                                url.append("&");
                            }
                            url.append(key);
                            url.append("=");
                            try {
                                url.append(URLEncoder.encode(value, UTF_8));
                            } catch (UnsupportedEncodingException e) {
                                url.append(value);
                                e.getMessage();
                            }
                        }
                    }
                    return url.toString();
                }
            }
        }
        return mUrl;
    }


    /**
     * The URL exactly as passed in, with neither common nor extra parameters.
     */
    public String getOriginUrl() {
        return mUrl;
    }

    /**
     * Appends every common parameter from CommonParamsManager.getHttpParams, which may build the
     * shared record on first use. A separator is added only when needed: "?" when there is no
     * query, and "&" when a query exists and does not already end in "&". So "h/p?x=1" gets "&",
     * while "h/p?" and "h/p?x=1&" get nothing. Pairs are joined with "&", and the last pair has
     * none after it. An empty URL, or atom params turned off, returns mUrl unchanged.
     */
    private String buildAtomParamsUrl() {
        if (!StringUtils.isEmpty(mUrl)) {
            if (this.isNeedAtomParams() == true) {
                if (this.isNeedAtomParams()) {

                    StringBuilder url = new StringBuilder(mUrl);
                    if (!mUrl.contains("?")) {
                        url.append("?");
                    } else {
                        try {
                            String query = mUrl.substring(mUrl.indexOf("?") + 1);
                            String lastChar = mUrl.substring(mUrl.length() - 1, mUrl.length());
                            if (!StringUtils.isEmpty(query) && !lastChar.equals("&") ) {
                                url.append("&");
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    HttpParams commHttpParams = CommonParamsManager.getInstance().getHttpParams();
                    final JSONObject data = commHttpParams.getJsonObj();
                    final Iterator<String> it = data.keys();

                    while (it.hasNext()) {

                        String key = it.next();
                        String value = data.optString(key);
                        if (value != null) {
                            url.append(key);
                            url.append("=");
                            try {
                                url.append(URLEncoder.encode(value, UTF_8));
                            } catch (UnsupportedEncodingException e) {
                                url.append(value);
                                e.getMessage();
                            }

                            if(it.hasNext()) {
                                url.append("&");
                            }
                        }
                    }

                    return url.toString();

                }
            }
        }

        return mUrl;
    }


    /**
     * Builds the final URL: common parameters first through buildAtomParamsUrl, then, for GET with
     * extras, the extras with the same separator rule and encoding, so a key present in both sets
     * appears twice. A trailing "&" is trimmed. For example, an atom URL "h/p?x=1&" with an empty
     * extras object returns "h/p?x=1". Other methods, or no extras, return the atom URL as it is.
     */
    public String buildUrl() {

        String urlWithAtomParams = buildAtomParamsUrl();
        if (!StringUtils.isEmpty(urlWithAtomParams)) {
            if (getIterator() != null) {
                if (getMethod() == GET) {

                    JSONObject data = getJSONObject();
                    Iterator<String> it = getIterator();
                    StringBuilder url = new StringBuilder(urlWithAtomParams);
                    if (!urlWithAtomParams.contains("?")) {
                        url.append("?");
                    } else {
                        try {
                            String query = urlWithAtomParams.substring(urlWithAtomParams.indexOf("?") + 1);
                            String lastChar = urlWithAtomParams.substring(urlWithAtomParams.length() - 1, urlWithAtomParams.length());
                            if (!StringUtils.isEmpty(query) && !lastChar.equals("&")) {
                                url.append("&");
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    while (it.hasNext()) {
                        String key = it.next();
                        String value = data.optString(key);
                        if (value != null) {
                            url.append(key);
                            url.append("=");
                            try {
                                url.append(URLEncoder.encode(value, UTF_8));
                            } catch (UnsupportedEncodingException e) {
                                url.append(value);
                                e.getMessage();
                            }

                            if(it.hasNext()) {
                                url.append("&");
                            }
                        }
                    }

                    String targetUrl =  url.toString();
                    if(targetUrl.endsWith("&"))  {
                        targetUrl = targetUrl.substring(0, targetUrl.length() - 1);
                    }
                    return targetUrl;
                } else {

                    return urlWithAtomParams;
                }
            }
        }


        return urlWithAtomParams;
    }

    /**
     * Serialises only the extras; the common parameters are not included.
     */
    public String transParamsToJson() {
        return mHttpParams.toJsonString();
    }

    public JSONObject transToJson() {
        return mHttpParams.toJson();
    }

    /**
     * Includes the extras as JSON, so logging this object prints every extra parameter value.
     */
    @Override
    public String toString() {
        return "RequestParams{" +
                "mMethod=" + mMethod +
                ", mConnectTimeout=" + mConnectTimeout +
                ", mUrl='" + mUrl + '\'' +
                ", mEntityClass=" + mEntityClass +
                ", mIsNeedCache=" + mIsNeedCache +
                ", mCacheTime=" + mCacheTime +
                ", mIsNeedAtomParams=" + mIsNeedAtomParams +
                ", mHttpParams=" + transParamsToJson() +
                '}';
    }
}
