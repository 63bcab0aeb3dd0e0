/*
 * Builds a new MyFlutterView for each platform-view creation request. Each view gets the messenger
 * passed to this factory, plus the view id and the creation params that Dart sent.
 */
package com.velnovex.ticiqi.application.page;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Makes a MyFlutterView for each LED platform view that Dart creates.
 */
public class MyFlutterViewFactory extends PlatformViewFactory {

    private final BinaryMessenger messenger;

    public MyFlutterViewFactory(BinaryMessenger messenger) {
        // The codec decodes Dart's creation params, so args arrives as the codec's Java types,
        // which are a Map for a map.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        return new MyFlutterView(context, messenger, viewId, (Map<String, Object>) args);
    }
}
