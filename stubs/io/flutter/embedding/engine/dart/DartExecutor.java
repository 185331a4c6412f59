/*
 * Stand-in for Flutter's DartExecutor. It keeps the handler of each channel and plays the Dart
 * side: invokeMethod and sendMessage deliver a call or message to the app as the engine would
 * (a call arrives as new PlatformHandler(method, arguments)), and everything the app sends to
 * Dart is recorded in sent and handed to the listener.
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

import app.channel.BasicMessageHandler;
import app.platform.PlatformHandler;

import channel.MethodCallHandler;

import common.SuspendResultHolder;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    /**
     * One method call that the app sent to Dart.
     */
    public static final class Sent {
        public final String channel;
        public final String method;
        public final Object arguments;

        Sent(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    public interface Listener {
        void onSend(Sent sent);
    }

    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    public final List<Sent> sent = new CopyOnWriteArrayList<>();
    public volatile Listener listener;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void sendToDart(String channel, String method, Object arguments, Object callback) {
        Sent item = new Sent(channel, method, arguments);
        sent.add(item);
        Listener current = listener;
        if (current != null) {
            current.onSend(item);
        }
    }

    /**
     * Dart calls method on channel; a channel without a handler answers notImplemented, and a
     * handler that throws answers error("error", message, stack trace), as the engine does.
     */
    public void invokeMethod(String channel, String method, Object arguments, SuspendResultHolder result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodCallHandler) {
            try {
                ((MethodCallHandler) handler).onMethodCall(new PlatformHandler(method, arguments), result);
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
                result.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Dart sends message on channel; a channel without a handler, or whose handler throws, answers
     * null, as the engine does.
     */
    public void sendMessage(String channel, Object message, BasicMessageChannel.Reply<Object> reply) {
        Object handler = handlers.get(channel);
        if (handler instanceof BasicMessageHandler) {
            try {
                ((BasicMessageHandler) handler).handleRequest(message, reply);
            } catch (RuntimeException e) {
                Log.e("BasicMessageChannel#" + channel, "Failed to handle message", e);
                reply.reply(null);
            }
        } else {
            reply.reply(null);
        }
    }
}
