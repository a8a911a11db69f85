// Stand-in for the svgaplayer_flutter plugin (an SVGA animation renderer, not served and not
// rebuilt): it registers nothing.
package com.opensource.svgaplayer_flutter;

import io.flutter.plugin.common.PluginRegistry;

public class SvgaplayerFlutterPlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {
    }
}
