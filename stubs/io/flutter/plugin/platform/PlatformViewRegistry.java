// Stand-in for Flutter's PlatformViewRegistry: keeps the factories, and creates a view as Dart asks.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {

    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public PlatformViewRegistry(Context context) {
        this.context = context;
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Does what Dart's platform view widget does: creates the view of a registered type. */
    public PlatformView createView(String viewTypeId, int viewId, Object creationParams) {
        return factories.get(viewTypeId).create(context, viewId, creationParams);
    }
}
