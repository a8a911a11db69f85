/*
 * Each send runs on RxJava's io scheduler: the entity's class annotation picks and fills a
 * builder, OkHttp makes the call synchronously, and the outcome is written into the caller's
 * response object, which is emitted and, if a callback is given, also reported on the main thread.
 * An exception inside the request becomes a failed result, not an Observable error.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.builder.UrlComposer;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamByteEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Sends a request entity: its RequestConfig names the builder, which gives the URL, params and
 * headers; the composed URL goes through the builder's urlEncryption. Params go in the query; a
 * ParamByteEntity POSTs its bytes. The response is parsed into the given object, which the
 * Observable emits once, failed or not; the callback hears the outcome on the main thread.
 */
public class HttpDispatcher {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static volatile HttpDispatcher instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpDispatcher() {
    }

    public static HttpDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpDispatcher.class) {
                if (instance == null) {
                    instance = new HttpDispatcher();
                }
            }
        }
        return instance;
    }

    public <T extends BaseResponse> Observable<T> send(IParamEntity entity, T response, HttpCallback<T> cb, byte priority) {
        // Nothing runs until subscription, and each subscription performs the request again with
        // the same response object.
        return Observable.fromCallable(() -> execute(entity, response, cb)).subscribeOn(Schedulers.io());
    }

    private <T extends BaseResponse> T execute(IParamEntity entity, T response, HttpCallback<T> cb) {
        // -1 stays as errorCode when no URL is found, or when the call throws before a status is
        // read.
        int code = -1;
        String message;
        try {
            RequestBuilder builder = buildRequest(entity);
            if (builder == null || !builder.isParseSuccess()) {
                message = "no url for " + entity.getClass().getName();
            } else {
                Response resp = OkHttpClientProvider.getClient().newCall(toRequest(builder, entity)).execute();
                String body = resp.body() == null ? "" : resp.body().string();
                code = resp.code();
                message = resp.message();
                // A non-2xx status keeps the HTTP code and reason as the error and never sets
                // isSuccess here.
                if (resp.isSuccessful()) {
                    JSONObject json = toJson(body);
                    boolean parsed = response.parse(body, json);
                    // On a 2xx reply, the server's dm_error and error_msg replace the HTTP code
                    // and message. A body of {"dm_error":5,"error_msg":"x"} gives errorCode 5,
                    // message "x" and a failure even if parse succeeded; a non-JSON body gives
                    // code 0, the raw body as message, and success only if parse accepted it.
                    code = json == null ? 0 : json.optInt("dm_error");
                    message = json == null ? body : json.optString("error_msg");
                    response.isSuccess = parsed && code == 0;
                }
            }
        } catch (Exception e) {
            Log.w("HttpDispatcher", "request failed: " + entity.getClass().getName(), e);
            message = String.valueOf(e);
        }
        response.errorCode = code;
        response.errorMessage = message;
        // Posting after the fields are written means the main-thread callback reads the final
        // errorCode, errorMessage and isSuccess.
        if (cb != null) {
            mainHandler.post(() -> {
                if (response.isSuccess) {
                    cb.onSuccess(response);
                } else {
                    cb.onFailure(response.errorCode, response.errorMessage);
                }
            });
        }
        return response;
    }

    private RequestBuilder buildRequest(IParamEntity entity) throws ReflectiveOperationException {
        // Without the RequestConfig annotation there is no builder, and execute reports that as a
        // missing URL.
        RequestBuilder.RequestConfig config = entity.getClass().getAnnotation(RequestBuilder.RequestConfig.class);
        if (config == null) {
            return null;
        }
        Map<String, Field> fields = new LinkedHashMap<>();
        // Walks from the entity class up through its superclasses and stops before ParamEntity,
        // ParamByteEntity or Object, so their own fields are never sent. Subclass fields come
        // first, and a superclass field whose name has already been seen is dropped.
        for (Class<?> c = entity.getClass(); c != ParamEntity.class && c != ParamByteEntity.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !fields.containsKey(f.getName())) {
                    fields.put(f.getName(), f);
                }
            }
        }
        // The builder class needs a usable no-argument constructor; if it can't be created, the
        // exception reaches execute's catch and the send fails.
        RequestBuilder builder = config.builderClass().getDeclaredConstructor().newInstance();
        builder.parse(config, fields, entity);
        return builder;
    }

    private Request toRequest(RequestBuilder builder, IParamEntity entity) {
        String url;
        Request.Builder request = new Request.Builder();
        // A ParamByteEntity keeps only the common params in the query and POSTs its bytes as an
        // octet stream, with a null array sent as an empty body; other entities put the common and
        // then the request params in the query and use OkHttp's default GET.
        if (entity instanceof ParamByteEntity) {
            url = UrlComposer.create().buildUrl(builder.getUrl(), builder.getCommonParams());
            byte[] bytes = ((ParamByteEntity) entity).bytes;
            request.post(RequestBody.create(OCTET_STREAM, bytes == null ? new byte[0] : bytes));
        } else {
            url = UrlComposer.create().buildUrl(builder.getUrl(), builder.getCommonParams(), builder.getParams());
        }
        request.url(builder.urlEncryption(url));
        Map<String, String> headers = builder.getHeaderMap();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                // Headers with a null value are skipped, and header() replaces any earlier value
                // for the same name.
                if (h.getValue() != null) {
                    request.header(h.getKey(), h.getValue());
                }
            }
        }
        return request.build();
    }

    /**
     * Invalid or empty text gives null instead of throwing, and execute treats that as a non-JSON
     * body.
     */
    private static JSONObject toJson(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
