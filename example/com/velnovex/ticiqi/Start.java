package com.velnovex.ticiqi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start: launches MainActivity under Robolectric and plays the Dart side for one call,
 * given as system properties: call (the method), args (its arguments as JSON), view (creation
 * params of the LED platform view, whose channel then gets the call instead of the base channel),
 * granted (true: the overlay permission is granted).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("granted"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        String channel = "com.velnovex.ticiqi/base_channel";
        if (System.getProperty("view") != null) {
            engine.getPlatformViewRegistry().createView("plugins.flutter.io/custom_platform_view", 0,
                    parse(System.getProperty("view")));
            channel = "plugins.flutter.io/custom_platform_view_0";
        }
        MethodCall call = new MethodCall(System.getProperty("call"), parse(System.getProperty("args")));
        System.out.println("reply: " + engine.getDartExecutor().invokeMethod(channel, call));

        // What the call asked Android to start, started as Android would.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(started, intent).setup();
            System.out.println("started " + started.getSimpleName());
        } else if (intent != null) {
            System.out.println("opened " + intent.getAction());
        }
        intent = shadowOf(activity).getNextStartedService();
        if (intent != null) {
            Class<? extends Service> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(started, intent).create().startCommand(0, 1);
            System.out.println("started " + started.getSimpleName());
        }
    }

    /** JSON as Flutter's codec hands it over: a map, a string, a boolean, Integer or Long. */
    private static Object parse(String json) throws Exception {
        if (json == null) {
            return null;
        }
        Object value = new JSONTokener(json).nextValue();
        if (!(value instanceof JSONObject)) {
            return value;
        }
        JSONObject object = (JSONObject) value;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.isNull(key) ? null : object.get(key));
        }
        return map;
    }
}
