/*
 * Fills a push notification with custom RemoteViews in one of three layouts chosen by style:
 * banner picture, big image or big text. Each branch resolves layout and view ids by name at
 * runtime through getIdentifier in the host package. It fills those views from the MessageV3 and
 * assigns them to the given notification's contentView or bigContentView. Nothing changes when
 * MinSdkChecker.isSupportNotificationBuild() returns false. Images come from BitmapLoader.load,
 * which returns a Bitmap directly, and are skipped when isImageDisabled() is true.
 */
package push.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.view.View;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.model.styleenum.InnerStyleLayout;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;


/**
 * Overrides the base buildNotification to swap in push-specific layouts; the layout is picked
 * once, at construction, through style.
 */
public final class NotificationLayoutBuilder extends BaseNotificationBuilder {
    // 0: banner/picture layout, 1: big image layout, otherwise big text layout
    public final int style;

    /**
     * The style value is stored as given; any value other than 0 or 1 falls through to the big
     * text layout.
     */
    public NotificationLayoutBuilder(Context context, PushNotificationBuilder pushNotificationBuilder, int style) {
        super(context, pushNotificationBuilder, 2);
        this.style = style;
    }

    @Override
    public final void buildNotification(Notification notification, MessageV3 messageV3, PendingIntent pendingIntent) {
        Bitmap expandedBitmap;
        switch (this.style) {
            case 0:
                Context pureContext = this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    Bitmap bannerBitmap = BitmapLoader.load(messageV3.getNotificationStyle().getBannerImageUrl());
                    // With no banner bitmap, or with images disabled, no views are set and the
                    // notification keeps its existing contentView.
                    if (!isImageDisabled() && bannerBitmap != null) {
                        // The collapsed and expanded views share one layout. Here the banner is
                        // shown and the expanded image hidden.
                        RemoteViews bannerViews = new RemoteViews(pureContext.getPackageName(), pureContext.getResources().getIdentifier("push_pure_pic_notification", "layout", pureContext.getPackageName()));
                        bannerViews.setImageViewBitmap(pureContext.getResources().getIdentifier("push_pure_bigview_banner", "id", pureContext.getPackageName()), bannerBitmap);
                        int expandedId = pureContext.getResources().getIdentifier("push_pure_bigview_expanded", "id", pureContext.getPackageName());
                        // Ids are looked up by name on every use; if a name is missing from the
                        // host package, getIdentifier returns 0.
                        bannerViews.setViewVisibility(expandedId, View.GONE);
                        int bannerId = pureContext.getResources().getIdentifier("push_pure_bigview_banner", "id", pureContext.getPackageName());
                        bannerViews.setViewVisibility(bannerId, View.VISIBLE);
                        notification.contentView = bannerViews;
                        // The expanded view is set only when the inner style equals the
                        // EXPANDABLE_PIC code, the expandable image loads and images are enabled;
                        // otherwise only the banner contentView is kept.
                        if (messageV3.getNotificationStyle().getInnerStyle() == InnerStyleLayout.EXPANDABLE_PIC.getCode() && (expandedBitmap = BitmapLoader.load(messageV3.getNotificationStyle().getExpandableImageUrl())) != null && !isImageDisabled()) {
                            // A second inflation of the same layout with the visibilities flipped:
                            // expanded image shown, banner hidden.
                            RemoteViews expandedViews = new RemoteViews(pureContext.getPackageName(), pureContext.getResources().getIdentifier("push_pure_pic_notification", "layout", pureContext.getPackageName()));
                            expandedViews.setImageViewBitmap(pureContext.getResources().getIdentifier("push_pure_bigview_expanded", "id", pureContext.getPackageName()), expandedBitmap);
                            int expandedShowId = pureContext.getResources().getIdentifier("push_pure_bigview_expanded", "id", pureContext.getPackageName());
                            expandedViews.setViewVisibility(expandedShowId, View.VISIBLE);
                            int bannerHideId = pureContext.getResources().getIdentifier("push_pure_bigview_banner", "id", pureContext.getPackageName());
                            expandedViews.setViewVisibility(bannerHideId, View.GONE);
                            notification.bigContentView = expandedViews;
                            // The close button is shown only when the advertisement option names a
                            // non-empty install package, and it fires the same pendingIntent that
                            // was passed in.
                            if (messageV3.getAdvertisementOption() != null && !TextUtils.isEmpty(messageV3.getAdvertisementOption().getAdInstallPackage())) {
                                expandedViews.setViewVisibility(pureContext.getResources().getIdentifier("push_pure_close", "id", pureContext.getPackageName()), View.VISIBLE);
                                int closeId = pureContext.getResources().getIdentifier("push_pure_close", "id", pureContext.getPackageName());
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
                Context imageContext = this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    // Title, content and date are set before the image, so they appear even when
                    // no image loads.
                    RemoteViews bigImageViews = new RemoteViews(imageContext.getPackageName(), imageContext.getResources().getIdentifier("push_expandable_big_image_notification", "layout", imageContext.getPackageName()));
                    bigImageViews.setTextViewText(imageContext.getResources().getIdentifier("push_big_notification_title", "id", imageContext.getPackageName()), messageV3.getTitle());
                    int contentId = imageContext.getResources().getIdentifier("push_big_notification_content", "id", imageContext.getPackageName());
                    bigImageViews.setTextViewText(contentId, messageV3.getContent());
                    int dateId = imageContext.getResources().getIdentifier("push_big_notification_date", "id", imageContext.getPackageName());
                    // RemoteViews invokes the view's setTime(long) method by name with the current
                    // build time, not a time taken from the message.
                    bigImageViews.setLong(dateId, "setTime", System.currentTimeMillis());
                    applyCommonViews(bigImageViews, messageV3);
                    // With no notification style, or with images disabled, the big image view
                    // keeps the visibility defined in the layout.
                    if (messageV3.getNotificationStyle() != null && !isImageDisabled()) {
                        if (!TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableImageUrl())) {
                            Bitmap bigImage = BitmapLoader.load(messageV3.getNotificationStyle().getExpandableImageUrl());
                            if (bigImage != null) {
                                bigImageViews.setViewVisibility(imageContext.getResources().getIdentifier("push_big_bigview_defaultView", "id", imageContext.getPackageName()), View.VISIBLE);
                                int imageId = imageContext.getResources().getIdentifier("push_big_bigview_defaultView", "id", imageContext.getPackageName());
                                bigImageViews.setImageViewBitmap(imageId, bigImage);
                            } else {
                                // A failed load hides the image view rather than leaving an empty
                                // slot.
                                bigImageViews.setViewVisibility(imageContext.getResources().getIdentifier("push_big_bigview_defaultView", "id", imageContext.getPackageName()), View.GONE);
                            }
                        } else {
                            bigImageViews.setViewVisibility(imageContext.getResources().getIdentifier("push_big_bigview_defaultView", "id", imageContext.getPackageName()), View.GONE);
                        }
                    }
                    // Only the expanded view is replaced; contentView is left as it was.
                    notification.bigContentView = bigImageViews;
                    return;
                }
                return;
            default:
                Context textContext = this.context;
                if (MinSdkChecker.isSupportNotificationBuild()) {
                    // Unlike the big image branch, no content text is set here; only the title,
                    // date and expandable text are filled.
                    RemoteViews bigTextViews = new RemoteViews(textContext.getPackageName(), textContext.getResources().getIdentifier("push_expandable_big_text_notification", "layout", textContext.getPackageName()));
                    bigTextViews.setTextViewText(textContext.getResources().getIdentifier("push_big_notification_title", "id", textContext.getPackageName()), messageV3.getTitle());
                    int textDateId = textContext.getResources().getIdentifier("push_big_notification_date", "id", textContext.getPackageName());
                    bigTextViews.setLong(textDateId, "setTime", System.currentTimeMillis());
                    applyCommonViews(bigTextViews, messageV3);
                    // Without expandable text, the big text view keeps the layout's default
                    // visibility and content.
                    if (messageV3.getNotificationStyle() != null && !TextUtils.isEmpty(messageV3.getNotificationStyle().getExpandableText())) {
                        bigTextViews.setViewVisibility(textContext.getResources().getIdentifier("push_big_bigtext_defaultView", "id", textContext.getPackageName()), View.VISIBLE);
                        int bigTextId = textContext.getResources().getIdentifier("push_big_bigtext_defaultView", "id", textContext.getPackageName());
                        bigTextViews.setTextViewText(bigTextId, messageV3.getNotificationStyle().getExpandableText());
                    }
                    // As in the big image branch, contentView is left as it was.
                    notification.bigContentView = bigTextViews;
                    return;
                }
                return;
        }
    }
}
