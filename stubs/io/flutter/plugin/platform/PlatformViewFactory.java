// Stand-in for Flutter's PlatformViewFactory (the Flutter engine does not run here): creates the
// native view for one view type.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /** Creation args are handed over in-process as Java values, so no codec decodes them. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
