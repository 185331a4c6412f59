package push.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;

/**
 * Base of the push notification style builders: the context they build in, the SDK's builder
 * settings, and the views all big layouts share.
 */
public abstract class BaseNotificationBuilder {
    public final Context context;
    public final PushNotificationBuilder pushNotificationBuilder;
    public final int kind;
    /**
     * When set, no image is loaded into a notification.
     */
    public boolean imageDisabled;

    public BaseNotificationBuilder(Context context, PushNotificationBuilder pushNotificationBuilder, int kind) {
        this.context = context;
        this.pushNotificationBuilder = pushNotificationBuilder;
        this.kind = kind;
    }

    public boolean isImageDisabled() {
        return imageDisabled;
    }

    /**
     * Puts the app icon into the big layouts' header.
     */
    public void applyCommonViews(RemoteViews views, MessageV3 messageV3) {
        int iconId = context.getResources().getIdentifier("push_big_notification_icon", "id", context.getPackageName());
        int icon = context.getApplicationInfo().icon;
        if (iconId != 0 && icon != 0) {
            views.setImageViewResource(iconId, icon);
        }
    }

    public abstract void buildNotification(Notification notification, MessageV3 messageV3, PendingIntent pendingIntent);
}
