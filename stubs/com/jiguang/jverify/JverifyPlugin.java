// Stand-in for the jverify Flutter plugin (a carrier one-tap sign-in service, not served and not
// rebuilt): it registers nothing.
package com.jiguang.jverify;

import io.flutter.plugin.common.PluginRegistry;

public class JverifyPlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {
    }
}
