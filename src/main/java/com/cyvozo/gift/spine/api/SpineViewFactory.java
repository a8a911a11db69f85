/*
 * Creates one SpineViewPlatformView for each embedded Flutter view. Each view receives the
 * context, the view id, the decoded creation arguments and the messenger taken from the registrar
 * stored at construction.
 */
package com.cyvozo.gift.spine.api;

import android.content.Context;

import com.cyvozo.gift.spine.ui.SpineViewPlatformView;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class SpineViewFactory extends PlatformViewFactory {

    // 因为用到messenger，因此这里注入进来
    private PluginRegistry.Registrar registrar;

    /**
     * @param createArgsCodec the codec used to decode the args parameter of {@link #create}.
     */
    SpineViewFactory(MessageCodec<Object> createArgsCodec, PluginRegistry.Registrar registrar) {
        super(createArgsCodec);
        this.registrar = registrar;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The messenger is fetched from the registrar on every creation rather than captured once
        // in the constructor.
        return new SpineViewPlatformView(context, registrar.messenger(), args, viewId);
    }

}
