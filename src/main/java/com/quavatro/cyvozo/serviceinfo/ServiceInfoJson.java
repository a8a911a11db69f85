package com.quavatro.cyvozo.serviceinfo;

import android.support.annotation.NonNull;

import com.google.gson.e;
import com.google.gson.f;
import com.google.gson.r;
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
     * One shared gson instance, with list adapters for ArrayList<ServerUrlModel> and
     * ArrayList<SwitchModel>.
     */
    private static final Supplier<e> GSON_SUPPLIER = Suppliers.b(
            Suppliers.a(new Supplier<e>() {
                @Override
                public e get() {
                    e gson = new f()
                            .a(
                                    new com.google.gson.b.a_2<ArrayList<ServerUrlModel>>() {

                                    }.b(),
                                    new ListTypeAdapter<ServerUrlModel>() {
                                        @Override
                                        protected Class<ServerUrlModel> getElementClass() {
                                            return ServerUrlModel.class;
                                        }
                                    }
                            )
                            .a(
                                    new com.google.gson.b.a_2<ArrayList<SwitchModel>>() {

                                    }.b(),
                                    new ListTypeAdapter<SwitchModel>() {
                                        @Override
                                        protected Class<SwitchModel> getElementClass() {
                                            return SwitchModel.class;
                                        }
                                    }
                            ).a();
                    return gson;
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
        return GSON_SUPPLIER.get().a(object);
    }

    /**
     * JSON解析
     *
     * @param json JSON字符串
     * @return {@link ServiceInfoModel}
     */
    static ServiceInfoModel parseServiceInfo(String json) {
        // Any parse failure, including a non-array where a list is expected, returns null. Callers
        // treat null as a failed parse.
        try {
            return GSON_SUPPLIER.get().a(json, ServiceInfoModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 列表类型适配器基类
     *
     * @param <T> 列表中存储的元素类型
     */
    abstract static class ListTypeAdapter<T> extends r {

        @Override
        public void a(JsonWriter out, Object value) throws IOException {
            @SuppressWarnings("unchecked")
            List<T> list = (List<T>) value;
            writeList(out, list);
        }

        @Override
        public Object b(JsonReader reader) throws IOException {
            return readList(reader);
        }

        /**
         * 列表序列化
         */
        public void writeList(JsonWriter out, List<T> list) throws IOException {
            if (list == null) {
                return;
            }
            out.beginArray();
            for (T element : list) {
                getElementAdapter().a(out, element);
            }
            out.endArray();
        }

        /**
         * 列表反序列化
         */
        public List<T> readList(JsonReader in) throws IOException {
            // An empty array gives an empty list. beginArray throws if the next token is not an
            // array.
            List<T> list = new ArrayList<>();
            in.beginArray();
            while (in.hasNext()) {
                list.add(getElementAdapter().b(in));
            }
            in.endArray();
            return list;
        }

        /**
         * Looked up on the shared instance for every element. The element class is not an
         * ArrayList type, so this adapter is not picked again for elements.
         */
        private r<T> getElementAdapter() {
            return GSON_SUPPLIER.get().a(getElementClass());
        }

        /**
         * 列表元素类型
         */
        protected abstract Class<T> getElementClass();
    }
}
