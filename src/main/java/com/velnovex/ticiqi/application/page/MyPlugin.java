/*
 * Registers a MyFlutterView factory with the engine's platform view registry when attached, under
 * the view type name that Flutter code uses to create LED views; the factory is given the engine's
 * messenger. Detaching does nothing.
 */
package com.velnovex.ticiqi.application.page;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class MyPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();

        binding
                .getPlatformViewRegistry()
                .registerViewFactory(
                    "plugins.flutter.io/custom_platform_view",
                    new MyFlutterViewFactory(messenger));
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }

}
