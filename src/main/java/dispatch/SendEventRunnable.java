package dispatch;

import app.calendar.UmengPushChannel;

import java.io.Serializable;

/**
 * Sends one push event to Dart on the Umeng channel; posted to the UI thread.
 */
public final class SendEventRunnable implements Runnable {
    public final UmengPushChannel bridge;
    public final String event;
    public final Serializable payload;
    public final int kind;

    public SendEventRunnable(UmengPushChannel bridge, String event, Serializable payload, int kind) {
        this.bridge = bridge;
        this.event = event;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        bridge.channel.invokeMethod(event, payload, null);
    }
}
