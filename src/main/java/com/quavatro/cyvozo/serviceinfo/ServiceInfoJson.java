/*
 * Serializes objects and parses service-info JSON with one lazily built Gson instance that every
 * caller shares. That Gson carries custom adapters for ArrayList<ServerUrlModel> and
 * ArrayList<SwitchModel>. These adapters write and read those lists as JSON arrays element by
 * element, looking up each element adapter from the same shared Gson. Parse failures become null
 * instead of exceptions.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务配置信息JSON序列化/反序列化
 */
class ServiceInfoJson {

    /**
     * memoize builds the Gson on the first get and returns that same instance afterwards; the
     * synchronized wrapper stops two threads from building it at the same time.
     */
    private static final Supplier<Gson> GSON_SUPPLIER = Suppliers.synchronizedSupplier(
            Suppliers.memoize(new Supplier<Gson>() {
                @Override
                public Gson get() {
                    // Each adapter applies only where Gson sees exactly ArrayList<ServerUrlModel>
                    // or ArrayList<SwitchModel>.
                    return new GsonBuilder()
                            .registerTypeAdapter(
                                    new TypeToken<ArrayList<ServerUrlModel>>() {

                                    }.getType(),
                                    new ListTypeAdapter<ServerUrlModel>() {
                                        @Override
                                        protected Class<ServerUrlModel> getElementClass() {
                                            return ServerUrlModel.class;
                                        }
                                    }
                            )
                            .registerTypeAdapter(
                                    new TypeToken<ArrayList<SwitchModel>>() {

                                    }.getType(),
                                    new ListTypeAdapter<SwitchModel>() {
                                        @Override
                                        protected Class<SwitchModel> getElementClass() {
                                            return SwitchModel.class;
                                        }
                                    }
                            ).create();
                }
            })
    );

    /**
     * 对象序列化
     *
     * @param object 序列化对象
     * @return JSON字符串
     */
    static String toJson(@NonNull Object object) {
        return GSON_SUPPLIER.get().toJson(object);
    }

    /**
     * JSON解析
     *
     * @param json JSON字符串
     * @return {@link ServiceInfoModel}
     */
    static ServiceInfoModel parseServiceInfo(String json) {
        try {
            // Any exception from Gson, such as malformed JSON or a mismatched field type, is
            // swallowed and returned as null, which callers treat as a failed parse.
            return GSON_SUPPLIER.get().fromJson(json, ServiceInfoModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 列表类型适配器基类
     *
     * @param <T> 列表中存储的元素类型
     */
    abstract static class ListTypeAdapter<T> extends TypeAdapter {

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            // Gson passes the value of the registered ArrayList type here, so the unchecked cast
            // to List<T> holds.
            @SuppressWarnings("unchecked")
            List<T> list = (List<T>) value;
            writeList(out, list);
        }

        @Override
        public Object read(JsonReader reader) throws IOException {
            return readList(reader);
        }

        /**
         * 列表序列化
         */
        public void writeList(JsonWriter out, List<T> list) throws IOException {
            // A null list is written as JSON null rather than as an empty array.
            if (list == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (T element : list) {
                getElementAdapter().write(out, element);
            }
            out.endArray();
        }

        /**
         * 列表反序列化
         */
        public List<T> readList(JsonReader in) throws IOException {
            List<T> list = new ArrayList<>();
            // beginArray throws if the next token is not an array, so a JSON null or object in a
            // list field makes parseServiceInfo return null.
            in.beginArray();
            while (in.hasNext()) {
                list.add(getElementAdapter().read(in));
            }
            in.endArray();
            return list;
        }

        private TypeAdapter<T> getElementAdapter() {
            // Looked up from the shared Gson for every element; the class of T comes from the
            // anonymous subclass.
            return GSON_SUPPLIER.get().getAdapter(getElementClass());
        }

        /**
         * 列表元素类型
         */
        protected abstract Class<T> getElementClass();
    }
}
