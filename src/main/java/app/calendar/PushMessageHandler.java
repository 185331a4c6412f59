/*
 * Relays incoming push messages to the bridge channel after the library's default handling. Custom
 * messages go out as "onPushMessage" and notification messages as "onNotificationReceive", each
 * carrying the raw payload converted to a string.
 */
package app.calendar;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public final class PushMessageHandler extends UmengMessageHandler {
    public final UmengPushChannel bridge;

    public PushMessageHandler(UmengPushChannel umengPushChannel) {
        super();
        this.bridge = umengPushChannel;
    }

    @Override
    public final void dealWithCustomMessage(Context context, UMessage uMessage) {
        // The superclass call runs first so default handling is kept, and the event is sent after
        // it returns.
        super.dealWithCustomMessage(context, uMessage);
        String raw = uMessage.getRaw().toString();
        this.bridge.sendEvent("onPushMessage", raw);
    }

    @Override
    public final void dealWithNotificationMessage(Context context, UMessage uMessage) {
        super.dealWithNotificationMessage(context, uMessage);
        String raw = uMessage.getRaw().toString();
        this.bridge.sendEvent("onNotificationReceive", raw);
    }
}
