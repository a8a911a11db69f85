// Stand-in for Flutter's PlatformViewRegistry (the Flutter engine does not run here): the view
// factories by view type, and creating a view of a type as Dart asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();

    /** Returns false, keeping the first factory, when the view type is already registered. */
    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    /** Creates a view as Dart asks for one: Dart picks the id and gives the creation args. */
    public PlatformView createView(Context context, String viewType, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No factory for platform view type " + viewType);
        }
        return factory.create(context, viewId, args);
    }
}
