package push.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.huawei.hms.aaid.utils.a_2;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.model.styleenum.InnerStyleLayout;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;
import com.xiaomi.push.service.C0_2;


/**
 * Builds custom RemoteViews for a push notification: 0 gives a banner with an optional expanded
 * picture, 1 a big image, anything else big text.
 */
public final class NotificationLayoutBuilder extends BaseNotificationBuilder {
    // 0: banner/picture layout, 1: big image layout, otherwise big text layout
    public final int style;

    public NotificationLayoutBuilder(Context context, PushNotificationBuilder pushNotificationBuilder, int style) {
        super(context, pushNotificationBuilder, 2);
        this.style = style;
    }

    @Override
    public final void buildNotification(Notification notification, MessageV3 messageV3, PendingIntent pendingIntent) {
        Bitmap expandedBitmap;
        switch (this.style) {
            case 0:
                Context pureContext = (Context) this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    Bitmap bannerBitmap = BitmapLoader.load(messageV3.getNotificationStyle().getBannerImageUrl());
                    // With no banner bitmap, or images disabled, the notification is left as it
                    // was and no expanded view is set.
                    if (!isImageDisabled() && bannerBitmap != null) {
                        // The collapsed and expanded views share one layout. Here the banner is
                        // shown (0) and the expanded image hidden (8).
                        RemoteViews bannerViews = new RemoteViews(pureContext.getPackageName(), a_2.h(pureContext, pureContext, "push_pure_pic_notification", "layout"));
                        bannerViews.setImageViewBitmap(a_2.h(pureContext, pureContext, "push_pure_bigview_banner", "id"), bannerBitmap);
                        C0_2 expandedResolver = C0_2.d(pureContext);
                        int expandedId = C0_2.a(pureContext, "push_pure_bigview_expanded", "id");
                        // getClass() only throws if the resolver is null. Its result is unused.
                        expandedResolver.getClass();
                        bannerViews.setViewVisibility(expandedId, 8);
                        C0_2 bannerResolver = C0_2.d(pureContext);
                        int bannerId = C0_2.a(pureContext, "push_pure_bigview_banner", "id");
                        bannerResolver.getClass();
                        bannerViews.setViewVisibility(bannerId, 0);
                        notification.contentView = bannerViews;
                        // The expandable image is loaded only for the EXPANDABLE_PIC inner style.
                        // If it fails to load, only the collapsed banner is set.
                        if (messageV3.getNotificationStyle().getInnerStyle() == InnerStyleLayout.EXPANDABLE_PIC.getCode() && (expandedBitmap = BitmapLoader.load(messageV3.getNotificationStyle().getExpandableImageUrl())) != null && !isImageDisabled()) {
                            RemoteViews expandedViews = new RemoteViews(pureContext.getPackageName(), a_2.h(pureContext, pureContext, "push_pure_pic_notification", "layout"));
                            expandedViews.setImageViewBitmap(a_2.h(pureContext, pureContext, "push_pure_bigview_expanded", "id"), expandedBitmap);
                            C0_2 expandedShowResolver = C0_2.d(pureContext);
                            int expandedShowId = C0_2.a(pureContext, "push_pure_bigview_expanded", "id");
                            expandedShowResolver.getClass();
                            // This is the mirror of the collapsed view: expanded image visible,
                            // banner gone.
                            expandedViews.setViewVisibility(expandedShowId, 0);
                            C0_2 bannerHideResolver = C0_2.d(pureContext);
                            int bannerHideId = C0_2.a(pureContext, "push_pure_bigview_banner", "id");
                            bannerHideResolver.getClass();
                            expandedViews.setViewVisibility(bannerHideId, 8);
                            notification.bigContentView = expandedViews;
                            // The close button appears only when the ad option names a non-empty
                            // install package.
                            if (messageV3.getAdvertisementOption() != null && !TextUtils.isEmpty(messageV3.getAdvertisementOption().getAdInstallPackage())) {
                                expandedViews.setViewVisibility(a_2.h(pureContext, pureContext, "push_pure_close", "id"), 0);
                                C0_2 closeResolver = C0_2.d(pureContext);
                                int closeId = C0_2.a(pureContext, "push_pure_close", "id");
                                closeResolver.getClass();
                                // A close tap fires the same pendingIntent as the notification
                                // itself.
                                expandedViews.setOnClickPendingIntent(closeId, pendingIntent);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Context imageContext = (Context) this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    // The big-image layout gets title, content and a date stamped with the build
                    // time.
                    RemoteViews bigImageViews = new RemoteViews(imageContext.getPackageName(), a_2.h(imageContext, imageContext, "push_expandable_big_image_notification", "layout"));
                    bigImageViews.setTextViewText(a_2.h(imageContext, imageContext, "push_big_notification_title", "id"), messageV3.getTitle());
                    C0_2 contentResolver = C0_2.d(imageContext);
                    int contentId = C0_2.a(imageContext, "push_big_notification_content", "id");
                    contentResolver.getClass();
                    bigImageViews.setTextViewText(contentId, messageV3.getContent());
                    C0_2 dateResolver = C0_2.d(imageContext);
                    int dateId = C0_2.a(imageContext, "push_big_notification_date", "id");
                    dateResolver.getClass();
                    // The date view receives the current millis through its setTime(long) method.
                    bigImageViews.setLong(dateId, "setTime", System.currentTimeMillis());
                    applyCommonViews(bigImageViews, messageV3);
                    // With no style, or images disabled, the image slot keeps the visibility the
                    // layout gives it.
                    if (messageV3.getNotificationStyle() != null && !isImageDisabled()) {
                        if (!android.text.TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableImageUrl())) {
                            Bitmap bigImage = BitmapLoader.load(messageV3.getNotificationStyle().getExpandableImageUrl());
                            if (bigImage != null) {
                                bigImageViews.setViewVisibility(a_2.h(imageContext, imageContext, "push_big_bigview_defaultView", "id"), 0);
                                C0_2 imageResolver = C0_2.d(imageContext);
                                int imageId = C0_2.a(imageContext, "push_big_bigview_defaultView", "id");
                                imageResolver.getClass();
                                bigImageViews.setImageViewBitmap(imageId, bigImage);
                            } else {
                                // The image failed to load, so the empty slot is hidden.
                                bigImageViews.setViewVisibility(a_2.h(imageContext, imageContext, "push_big_bigview_defaultView", "id"), 8);
                            }
                        } else {
                            // There is no image URL, so the slot is hidden.
                            bigImageViews.setViewVisibility(a_2.h(imageContext, imageContext, "push_big_bigview_defaultView", "id"), 8);
                        }
                    }
                    notification.bigContentView = bigImageViews;
                    return;
                }
                return;
            default:
                // Only the title and date are set here; the content text is not.
                Context textContext = (Context) this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    RemoteViews bigTextViews = new RemoteViews(textContext.getPackageName(), a_2.h(textContext, textContext, "push_expandable_big_text_notification", "layout"));
                    bigTextViews.setTextViewText(a_2.h(textContext, textContext, "push_big_notification_title", "id"), messageV3.getTitle());
                    C0_2 textDateResolver = C0_2.d(textContext);
                    int textDateId = C0_2.a(textContext, "push_big_notification_date", "id");
                    textDateResolver.getClass();
                    bigTextViews.setLong(textDateId, "setTime", System.currentTimeMillis());
                    applyCommonViews(bigTextViews, messageV3);
                    // Expanded text is shown only when present and non-empty. Otherwise the slot
                    // keeps its layout visibility.
                    if (messageV3.getNotificationStyle() != null && !TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableText())) {
                        bigTextViews.setViewVisibility(a_2.h(textContext, textContext, "push_big_bigtext_defaultView", "id"), 0);
                        C0_2 bigTextResolver = C0_2.d(textContext);
                        int bigTextId = C0_2.a(textContext, "push_big_bigtext_defaultView", "id");
                        bigTextResolver.getClass();
                        bigTextViews.setTextViewText(bigTextId, messageV3.getNotificationStyle().getExpandableText());
                    }
                    notification.bigContentView = bigTextViews;
                    return;
                }
                return;
        }
    }
}
