/*
 * Lists the app's lifecycle listeners, each paired with an integer priority. The list is filled
 * once, by a static block, when the class loads.
 */
package com.wellara.core.plugins;

import com.sytenia.yimi.CoreComponent;
import com.sytenia.yimi.InkeAppComponent;
import com.sytenia.yimi.app.AppComponent;
import com.sytenia.yimi.business.push.PushComponent;
import com.sytenia.yimi.conn.ConnModule;
import com.sytenia.yimi.thirdpart.weixin.WxLogInitializer;
import com.wellara.core.lifecycle.LifecycleListener;
import com.wellara.core.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
    public static final List<Tuple2<Integer, LifecycleListener>> plugins = new ArrayList<>();

    static {
        // InkeAppComponent alone has -1, so under lower-first ordering it comes before every other
        // entry. The rest share Integer.MAX_VALUE, the InkeComponent default, and keep their
        // insertion order.
        plugins.add(Tuple2.of(-1, new InkeAppComponent()));
        plugins.add(Tuple2.of(Integer.MAX_VALUE, new CoreComponent()));
        plugins.add(Tuple2.of(Integer.MAX_VALUE, new WxLogInitializer()));
        plugins.add(Tuple2.of(Integer.MAX_VALUE, new ConnModule()));
        plugins.add(Tuple2.of(Integer.MAX_VALUE, new PushComponent()));
        plugins.add(Tuple2.of(Integer.MAX_VALUE, new AppComponent()));
    }
}
