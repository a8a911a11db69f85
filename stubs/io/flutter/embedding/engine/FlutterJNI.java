// Stand-in for Flutter's FlutterJNI (the Flutter engine's native side does not run here): a type
// only, as no native engine is loaded.
package io.flutter.embedding.engine;

public class FlutterJNI {
}
