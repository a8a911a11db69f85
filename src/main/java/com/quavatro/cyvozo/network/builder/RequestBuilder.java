/*
 * Defines the contract of a request builder: two parse overloads fill it, and the getters then
 * expose URL, parameters, headers, priority, retry and cache settings. The nested annotations are
 * kept at runtime so they can be read by reflection. RequestConfig marks a parameter class with
 * its type, cache settings and builder class, and ParamField marks a field.
 */
package com.quavatro.cyvozo.network.builder;

import android.support.annotation.WorkerThread;

import com.quavatro.cyvozo.network.http.When;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public interface RequestBuilder {

    /**
     * Marked for a worker thread. The config, the field map and the entity are the inputs a
     * builder parses.
     */
    @WorkerThread
    void parse(RequestConfig config, Map<String, Field> pageParamsMap, IParamEntity paramEntity);

    @WorkerThread
    void parse(ParamEntityInternal.Entity entity, Map<String, String> fields);

    String getUrl();

    /**
     * 获取请求的参数MAP
     **/
    Map<String, Object> getParams();

    /**
     * 获取跟随参数MAP
     **/
    Map<String, Object> getCommonParams();

    byte getReqType();

    /**
     * 获取请求的优先级
     **/
    Priority getPriority();

    boolean isReTry();

    RetryStrategy getRetryStrategy();

    String getCacheKey();

    /**
     * Reports whether the preceding parse succeeded.
     */
    boolean isParseSuccess();

    String urlEncryption(String url);

    LinkedHashMap<String, String> getHeaderMap();

    public long getCacheTimeout();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ParamField {
        /**
         * The default is an array holding one empty string, not an empty array.
         */
        String[] values() default "";

        When when() default When.ALWAYS;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    public @interface RequestConfig {
        String name() default "";

        String type() default "";

        boolean cacheable() default false;

        // The default is 600000. Its unit is whatever getCacheTimeout consumers assume.
        long cacheTimeout() default 600000L;

        Priority priority() default Priority.NORMAL;

        // Defaults to DefaultURLBuilder. The resource requests in this package override it with
        // InkeDefaultURLBuilder.
        Class<? extends RequestBuilder> builderClass() default DefaultURLBuilder.class;
    }
}
