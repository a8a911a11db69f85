/*
 * Keeps one ServiceInfoModel both in memory and as JSON in a prefs entry. The entry is parsed the
 * first time a model is needed, and both copies are replaced whenever a changed payload arrives.
 * updateModel is the only path that saves: it skips a payload whose md5 matches, and otherwise
 * merges it with the current model. The lookups by switch name and server key and the log id and
 * md5 getters all read through getModel, so they share its lock and its lazy load. Assertion calls
 * sit behind ENABLED and are skipped when it is off.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ObjectUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

import static com.quavatro.cyvozo.mechanism.helper.Assertions.ENABLED;
import static com.quavatro.cyvozo.mechanism.helper.Assertions.check;
import static com.quavatro.cyvozo.mechanism.helper.Assertions.ensure;
import static com.quavatro.cyvozo.mechanism.helper.Assertions.require;
import static com.quavatro.cyvozo.mechanism.helper.Assertions.warnIf;

/**
 * Holds the service info model, cached in memory and persisted as JSON in the given prefs entry.
 * Methods that touch the cache synchronize on this instance.
 */
class ServiceInfoCache {
    /**
     * The persisted JSON: getModel reads it, saveModel writes the merged model to it and
     * invalidate clears it.
     */
    private final SharedPrefs.Entry cacheStore;
    /**
     * A lazily filled copy of the store; null means the store has not been parsed since
     * construction or the last invalidate. It is accessed under this instance's monitor.
     */
    @VisibleForTesting
    ServiceInfoModel cachedModel = null;

    ServiceInfoCache(@NonNull SharedPrefs.Entry cacheStore) {
        this.cacheStore = cacheStore;
    }

    /**
     * Content means at least one switch or one server. A model with only md5 and logId has no
     * content, and neither does null.
     */
    private boolean hasContent(ServiceInfoModel model) {
        if (model == null) {
            return false;
        }
        return !CollectionUtils.isEmpty(model.switchs) || !CollectionUtils.isEmpty(model.servers);
    }

    /**
     * Merges a freshly received model into the stored one and saves the result. A response whose
     * md5 equals the stored md5 is dropped, so an unchanged payload never triggers a write.
     */
    synchronized void updateModel(@NonNull ServiceInfoModel newModel) {
        if (ENABLED) {
            check(newModel != null);
        }
        // Going through getModel parses the store first when memory is empty, so the md5 is
        // compared against what was persisted.
        ServiceInfoModel model = getModel();
        if (ENABLED) {
            check(model != null);
        }

        // model is null when nothing is stored yet. In that case the merge returns newModel as is.
        if (model != null && ObjectUtils.equals(model.md5, newModel.md5)) {
            return; //ignore this response.
        }
        // Example: a stored model with switch x and server k, and a payload with switch y and a
        // new md5, merge to switches [y, x], server k, and the payload's md5 and logId.
        model = mergeModels(model, newModel);

        if (ENABLED) {
            require(model != null);
            require(hasContent(model));
            require(ObjectUtils.equals(newModel.md5, model.md5));
            require(ObjectUtils.equals(newModel.logId, model.logId));
            require(model.switchs.containsAll(newModel.switchs));
            require(model.servers.containsAll(newModel.servers));
        }
        // The checks above run only when ENABLED. The save happens regardless.
        saveModel(model);

        if (ENABLED) {
            // saveModel has just set the cache, so this reread returns the merged model from
            // memory without parsing the store.
            ServiceInfoModel currentModel = getModel();

            ensure(hasContent(currentModel));
            ensure(ObjectUtils.equals(model, currentModel));
        }
    }


    /**
     * Entries in the new model win. An old entry survives only when the new model has no entry
     * with the same key (servers) or name (switchs). Example: old servers [a, b] and new [b', c]
     * give [b', c, a]. md5 and logId always come from the new model.
     */
    private ServiceInfoModel mergeModels(ServiceInfoModel oldModel, @NonNull final ServiceInfoModel newModel) {
        // The payload object itself becomes the cached model; its lists are not copied.
        if (oldModel == null) {
            return newModel;
        }

        // A new model is built so neither input changes; the new model's entries are copied first
        // and keep their order at the front.
        ServiceInfoModel mergeModel = new ServiceInfoModel();
        mergeModel.md5 = newModel.md5;
        mergeModel.logId = newModel.logId;
        //merge servers
        mergeModel.servers = new ArrayList<>(newModel.servers);
        // Old servers are appended in their old order. The search runs over the growing list, so
        // when two old entries share a key, only the first of them is kept.
        if (!CollectionUtils.isEmpty(oldModel.servers)) {
            for (final ServerUrlModel oldUrl : oldModel.servers) {
                ServerUrlModel matched = findFirst(mergeModel.servers, new Func1<ServerUrlModel, Boolean>() {
                    @Override
                    public Boolean call(ServerUrlModel model) {
                        return ObjectUtils.equals(model.key, oldUrl.key);
                    }
                });
                //only save the old configuration when server not have configuration for this key
                if (matched == null) {
                    mergeModel.servers.add(oldUrl);
                }
            }
        }

        //merge switch flags
        mergeModel.switchs = new ArrayList<>(newModel.switchs);
        // Switches follow the same rule by name: new [x'] and old [x, y] give [x', y].
        if (!CollectionUtils.isEmpty(oldModel.switchs)) {
            for (final SwitchModel oldFlag : oldModel.switchs) {
                SwitchModel matched = findFirst(mergeModel.switchs, new Func1<SwitchModel, Boolean>() {
                    @Override
                    public Boolean call(SwitchModel model) {
                        return ObjectUtils.equals(model.name, oldFlag.name);
                    }
                });
                //only save the old configuration when server not have configuration for this key
                if (matched == null) {
                    mergeModel.switchs.add(oldFlag);
                }
            }
        }
        return mergeModel;
    }

    /**
     * With no stored model this returns a placeholder carrying only the key, with both flags 0.
     * With a stored model lacking that name it returns null, so callers must handle null.
     */
    synchronized SwitchModel findSwitch(@NonNull final String key) {
        if (ENABLED) {
            check(!TextUtils.isEmpty(key));
        }
        // getModel takes the same monitor again, which Java allows because monitors are
        // re-entrant.
        ServiceInfoModel current = getModel();
        if (ENABLED) {
            require(current != null);
        }
        if (current == null) {
            return new SwitchModel(key);
        }

        List<SwitchModel> switches = current.switchs;
        if (ENABLED) {
            require(!CollectionUtils.isEmpty(switches));
        }

        // With duplicate names the first entry wins, which after a merge is the one from the newer
        // payload.
        SwitchModel matched = findFirst(switches, new Func1<SwitchModel, Boolean>() {
            @Override
            public Boolean call(SwitchModel model) {
                return ObjectUtils.equals(model.name, key);
            }
        });

        warnIf(matched == null, "没有发现和key: %s 相关的ServiceInfo 开关配置", key);
        // null here means a model exists but none of its switches has this name.
        return matched;
    }

    /**
     * Returns "" when no model is stored or no server entry has this key.
     */
    String getServerUrl(@NonNull final String key) {
        // Takes no lock of its own and searches the model getModel returned. A merge always builds
        // new lists, so a concurrent updateModel does not modify the list being searched.
        if (ENABLED) {
            check(!TextUtils.isEmpty(key));
        }
        ServiceInfoModel current = getModel();
        if (ENABLED) {
            require(current != null);
        }
        if (current == null) {
            return "";
        }
        ServerUrlModel matched = findFirst(current.servers, new Func1<ServerUrlModel, Boolean>() {
            @Override
            public Boolean call(ServerUrlModel model) {
                return ObjectUtils.equals(model.key, key);
            }
        });

        warnIf(matched == null, "没有发现和key: %s 相关的ServiceInfo url配置", key);
        // A matching entry whose url is null yields null, not the empty fallback.
        return matched == null ? "" : matched.url;
    }


    /**
     * With a model, this returns its logId as held, which after a merge comes from the newest
     * payload.
     */
    String getLogId() {
        ServiceInfoModel current = getModel();
        if (ENABLED) {
            require(current != null);
        }
        if (current == null) {
            return "";
        }
        String logId = current.logId;
        if (ENABLED) {
            ensure(logId != null);
        }
        return logId;
    }

    /**
     * Returns the value that updateModel compares incoming payloads against to skip unchanged
     * ones.
     */
    String getMd5() {
        ServiceInfoModel current = getModel();
        if (ENABLED) {
            require(current != null);
        }
        if (current == null) {
            return "";
        }

        String md5 = current.md5;
        if (ENABLED) {
            ensure(!TextUtils.isEmpty(md5));
        }
        return md5;
    }

    /**
     * Parses the store only while the cache is empty. After that the in-memory copy is returned
     * until invalidate or saveModel replaces it.
     */
    @VisibleForTesting
    synchronized ServiceInfoModel getModel() {
        // A model already in memory must carry content; this is checked before it is reused.
        if (ENABLED && cachedModel != null) {
            require(hasContent(cachedModel));
        }
        if (cachedModel == null) {
            // read supplies the stored text and ServiceInfoJson builds the model from it. If the
            // result is null the field stays null, and the next call parses the store again.
            cachedModel = ServiceInfoJson.parseServiceInfo(cacheStore.read());
        }
        if (ENABLED) {
            ensure(cachedModel != null);
            ensure(hasContent(cachedModel));
        }
        return cachedModel;
    }

    /**
     * Clears both the cache and the store. The next getModel parses whatever the store then reads.
     */
    synchronized void invalidate() {
        cachedModel = null;
        cacheStore.clear();

        if (ENABLED) {
            // This assertion calls getModel, which refills the cache from the cleared store at
            // once, so with ENABLED on the cache is not empty afterwards.
            ensure(getModel() != null);
        }
    }

    /**
     * Memory and store are replaced together under the lock, so getModel returns the model just
     * written.
     */
    private synchronized void saveModel(@NonNull ServiceInfoModel model) {
        // updateModel already holds the monitor, so this re-enters it. Memory is set before the
        // store is written.
        cachedModel = model;
        cacheStore.write(ServiceInfoJson.toJson(model));
    }

    /**
     * Linear scan that returns the first match. Returns null when nothing matches or the
     * collection is empty.
     */
    @VisibleForTesting
    static <T> T findFirst(@NonNull Collection<T> collection, Func1<T, Boolean> check) {
        // A null collection throws NullPointerException in this loop; the model's lists start out
        // as empty lists.
        for (T item : collection) {
            // The predicate must not return null, because the Boolean is unboxed here.
            if (check.call(item)) {
                return item;
            }
        }
        return null;
    }
}
