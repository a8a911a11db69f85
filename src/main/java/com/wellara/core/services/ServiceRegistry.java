/*
 * Process-wide list of lifecycle components, each paired with an integer key, filled once when the
 * class loads. Tuple2's compareTo checks the key first, so a sort would place key 1, then key 2,
 * then the four Integer.MAX_VALUE entries.
 */
package com.wellara.core.services;

import com.quavatro.cyvozo.MainComponent;
import com.quavatro.cyvozo.lifecycle.AppLifecycleComponent;
import com.quavatro.cyvozo.mechanism.http.HttpAppComponent;
import com.quavatro.cyvozo.mechanism.init.MechanismComponent;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoComponent;
import com.quavatro.cyvozo.storage.StorageComponent;
import com.wellara.core.lifecycle.LifecycleListener;
import com.wellara.core.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

public class ServiceRegistry {
    /**
     * A public, mutable ArrayList, so any caller can add or remove entries after the static block
     * has filled it.
     */
    public static final List<Tuple2<Integer, LifecycleListener>> services = new ArrayList<>();

    static {
        services.add(Tuple2.of(1, new HttpAppComponent()));

        services.add(Tuple2.of(2, new StorageComponent()));
        services.add(Tuple2.of(Integer.MAX_VALUE, new AppLifecycleComponent()));
        services.add(Tuple2.of(Integer.MAX_VALUE, new ServiceInfoComponent()));
        services.add(Tuple2.of(Integer.MAX_VALUE, new MainComponent()));
        services.add(Tuple2.of(Integer.MAX_VALUE, new MechanismComponent()));
    }
}
