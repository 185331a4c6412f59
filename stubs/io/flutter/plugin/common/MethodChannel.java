/*
 * Stand-in for Flutter's MethodChannel, over the stand-in BinaryMessenger.
 */
package io.flutter.plugin.common;

import channel.MethodCallHandler;

import common.SuspendResultHolder;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /**
     * Hands over method and arguments unencoded; Flutter's encodes them with the channel's codec.
     */
    public void invokeMethod(String method, Object arguments, SuspendResultHolder callback) {
        messenger.sendToDart(name, method, arguments, callback);
    }
}
