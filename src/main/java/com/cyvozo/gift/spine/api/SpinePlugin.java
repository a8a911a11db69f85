/*
 * Registers the platform view factory under the name SpineAnimationView, whose creation arguments
 * are decoded with Flutter's standard message codec.
 */
package com.cyvozo.gift.spine.api;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

public class SpinePlugin {

    public static void register(PluginRegistry.Registrar registrar) {
        registrar.platformViewRegistry().registerViewFactory(
                "SpineAnimationView", new SpineViewFactory(new StandardMessageCodec(), registrar)
        );

    }
}
