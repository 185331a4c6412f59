/*
 * Stand-in for Flutter's BasicMessageChannel, over the stand-in BinaryMessenger.
 */
package io.flutter.plugin.common;

import app.channel.BasicMessageHandler;

public class BasicMessageChannel<T> {
    /**
     * Receives the answer to one message.
     */
    public interface Reply<T> {
        void reply(T reply);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMessageHandler(BasicMessageHandler handler) {
        messenger.setHandler(name, handler);
    }
}
