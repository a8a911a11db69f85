// Stand-in for Flutter's FlutterLoader (the Flutter engine does not run here): one shared loader,
// with nothing to load.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    private static final FlutterLoader INSTANCE = new FlutterLoader();

    public static FlutterLoader getInstance() {
        return INSTANCE;
    }
}
