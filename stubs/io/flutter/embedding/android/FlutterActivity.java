// Stand-in for Flutter's FlutterActivity (the Flutter engine does not run here): an Activity that
// gets its engine from provideFlutterEngine, shows the engine's view, and covers it with the splash
// from provideSplashScreen until the hand-over, which comes at once as no Dart frame is awaited.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        setContentView(flutterEngine.getFlutterView());
        SplashScreen splashScreen = provideSplashScreen();
        View splashView = splashScreen == null ? null : splashScreen.createSplashView(this, savedInstanceState);
        if (splashView != null) {
            addContentView(splashView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            splashScreen.transitionToFlutter(() -> ((ViewGroup) splashView.getParent()).removeView(splashView));
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public SplashScreen provideSplashScreen() {
        // Always null here; Flutter builds a splash from a drawable named in the activity's
        // manifest meta-data.
        return null;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        // Flutter returns null here and builds the engine itself; onCreate in this stub needs an
        // engine returned.
        return new FlutterEngine(context, FlutterLoader.getInstance(), new FlutterJNI(), null, true);
    }
}
