// Stand-in for Flutter's FlutterMain (the Flutter engine does not run here): where a Flutter asset
// lies among the app's assets.
package io.flutter.view;

public final class FlutterMain {
    private FlutterMain() {
    }

    public static String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
