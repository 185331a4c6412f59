/*
 * Forwards opened push notifications to the bridge channel. After the library's default click
 * handling runs, any message not flagged as dismissed is sent as the string form of its raw
 * payload under the event name "onNotificationOpen".
 */
package app.calendar;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public final class NotificationClickHandler extends UmengNotificationClickHandler {
    public final UmengPushChannel bridge;

    public NotificationClickHandler(UmengPushChannel umengPushChannel) {
        super();
        this.bridge = umengPushChannel;
    }

    @Override
    public final void handleMessage(Context context, UMessage uMessage) {
        super.handleMessage(context, uMessage);
        if (!uMessage.dismiss) {
            String raw = uMessage.getRaw().toString();
            this.bridge.sendEvent("onNotificationOpen", raw);
        }
    }
}
