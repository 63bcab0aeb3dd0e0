// Stand-in for Flutter's DartExecutor: keeps each channel's handler, and plays the Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Does what Dart's invokeMethod does: hands the call to the channel's handler and returns its
     * reply. Throws when no handler is registered or the handler does not reply.
     */
    public Object invokeMethod(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalArgumentException("No handler on channel " + channel);
        }
        Object[] reply = new Object[1];
        boolean[] replied = new boolean[1];
        handler.onMethodCall(call, result -> {
            reply[0] = result;
            replied[0] = true;
        });
        if (!replied[0]) {
            throw new IllegalStateException("No reply to " + call.method);
        }
        return reply[0];
    }
}
