// Stand-in for Flutter's BinaryMessenger: channels register their handlers here.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
