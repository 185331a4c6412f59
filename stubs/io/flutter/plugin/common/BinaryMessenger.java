/*
 * Stand-in for Flutter's BinaryMessenger: the link between the app's channels and the Dart side.
 * Messages stay Java objects here; no codec runs.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Registers the handler of a channel (a channel.MethodCallHandler or an
     * app.channel.BasicMessageHandler); null removes it.
     */
    void setHandler(String channel, Object handler);

    /**
     * Delivers a method call that the app sends to Dart.
     */
    void sendToDart(String channel, String method, Object arguments, Object callback);
}
