// Stand-in for Flutter's FlutterView (the Flutter engine does not run here): the view Flutter draws
// into, here a plain view that holds the window's place and its input focus.
package io.flutter.view;

import android.content.Context;
import android.view.View;

/**
 * Flutter's own FlutterView is a SurfaceView bound to an engine; this one draws nothing.
 */
public class FlutterView extends View {
    public FlutterView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }
}
