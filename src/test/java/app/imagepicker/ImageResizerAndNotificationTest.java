/*
 * Runs under Robolectric with native graphics, so bitmaps are really encoded and decoded. Source
 * images are written into the app's files directory by image and passed to ImageResizer, which is
 * expected to write scaled copies into the cache directory. Other tests fill push notification
 * layouts from one message and inflate them to inspect their views. The last test loads a CA
 * certificate from the bundled BKS asset and drives a host check through a proxied session.
 */
package app.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.framework.network.grs.h.g.a_2;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.model.AdvertisementOption;
import com.meizu.cloud.pushsdk.notification.model.NotificationStyle;
import com.meizu.cloud.pushsdk.notification.model.styleenum.InnerStyleLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import push.style.NotificationLayoutBuilder;
import ssl.BksKeyStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResizerAndNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File image(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // PNG sources get a translucent fill so they carry an alpha channel; JPEG, which has no
        // alpha, gets an opaque one.
        bitmap.eraseColor(format == Bitmap.CompressFormat.PNG ? 0x803474D4 : 0xFF3474D4);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 only affects JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void resizeMakesAScaledCopyInTheCacheAndKeepsItsExif() throws Exception {
        File photo = image("photo.jpg", 400, 300, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "ScheduleCam");
        exif.saveAttributes();

        // Only a maximum width of 100 is given, so the 400x300 photo keeps its 4:3 ratio: height
        // 300*100/400 = 75.
        String scaled = new ImageResizer(context).resizeImage(photo.getPath(), 100.0, null, 100);
        // The copy is named scaled_ plus the source's file name and lands in the cache directory.
        assertEquals(new File(context.getCacheDir(), "scaled_photo.jpg").getPath(), scaled);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled, bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(75, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The EXIF Make tag written above must survive into the copy.
        assertEquals("ScheduleCam", new ExifInterface(scaled).getAttribute(ExifInterface.TAG_MAKE));

        // With neither width nor height, the very same path object comes back, so no copy is made.
        assertSame(photo.getPath(), new ImageResizer(context).resizeImage(photo.getPath(), null, null, 100));
        String missing = new File(context.getCacheDir(), "missing.jpg").getPath();
        // A file that does not exist yields its own path unchanged instead of an error.
        assertEquals(missing, new ImageResizer(context).resizeImage(missing, 10.0, 10.0, 50));
    }

    @Test
    public void aDownscaledImageIsDecodedSampled() throws Exception {
        // One-pixel stripes: a decode at half size keeps one stripe colour, a full decode scaled
        // by nearest neighbour to 150 of 400 columns mixes both.
        Bitmap stripes = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                stripes.setPixel(x, y, x % 2 == 0 ? 0x80000000 : 0x80FFFFFF);
            }
        }
        File file = new File(context.getFilesDir(), "stripes.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap scaled = BitmapFactory.decodeFile(new ImageResizer(context).resizeImage(file.getPath(), 150.0, null, 100));
        assertEquals(150, scaled.getWidth());
        // Row 0 must hold a single colour; column 0 is the reference, so the loop starts at 1.
        for (int x = 1; x < 150; x++) {
            assertEquals(scaled.getPixel(0, 0), scaled.getPixel(x, 0));
        }
    }

    @Test
    public void imagesWithAlphaAreSavedAsPng() throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(image("badge.png", 40, 40, Bitmap.CompressFormat.PNG).getPath());
        // Asks for width 20.0 and height 10.0 at quality 50 under the name badge.png; the
        // assertions check only the PNG format and the width of 20.
        File saved = new ImageResizer(context).saveScaledBitmap(bitmap, 20.0, 10.0, 50, "badge.png");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertEquals(20, bounds.outWidth);
    }

    private View apply(android.widget.RemoteViews views) {
        // Inflates the RemoteViews into real views under a throwaway FrameLayout parent so
        // findViewById can inspect them.
        return views.apply(context, new FrameLayout(context));
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Test
    public void pushNotificationLayoutsAreFilledFromTheMessage() throws Exception {
        // A file URL to a 32x16 PNG serves as both banner and expanded picture, so image loading
        // reads a local file.
        String picture = "file://" + image("banner.png", 32, 16, Bitmap.CompressFormat.PNG).getPath();
        NotificationStyle style = new NotificationStyle();
        style.setInnerStyle(InnerStyleLayout.EXPANDABLE_PIC.getCode());
        style.setBannerImageUrl(picture);
        style.setExpandableImageUrl(picture);
        style.setExpandableText("三日内有 2 个夜班");
        AdvertisementOption ad = new AdvertisementOption();
        ad.setAdInstallPackage("com.example.ad");
        MessageV3 message = new MessageV3();
        message.setTitle("排班提醒");
        message.setContent("明天早班");
        message.setNotificationStyle(style);
        message.setAdvertisementOption(ad);
        // An immutable intent passed as the tap action to each build below.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        Notification banner = new Notification();
        // The constructor's third argument selects the layout: as the assertions show, 0 gives a
        // collapsed banner with an expanded big view, 1 a big picture and 2 a big text.
        new NotificationLayoutBuilder(context, new PushNotificationBuilder(), 0).buildNotification(banner, message, open);
        View collapsed = apply(banner.contentView);
        assertEquals(View.VISIBLE, collapsed.findViewById(id(context, "push_pure_bigview_banner")).getVisibility());
        // The collapsed view shows only the banner; the expanded area and its close button appear
        // in bigContentView.
        assertEquals(View.GONE, collapsed.findViewById(id(context, "push_pure_bigview_expanded")).getVisibility());
        View expanded = apply(banner.bigContentView);
        assertEquals(View.VISIBLE, expanded.findViewById(id(context, "push_pure_bigview_expanded")).getVisibility());
        assertEquals(View.VISIBLE, expanded.findViewById(id(context, "push_pure_close")).getVisibility());

        Notification bigImage = new Notification();
        new NotificationLayoutBuilder(context, new PushNotificationBuilder(), 1).buildNotification(bigImage, message, open);
        View image = apply(bigImage.bigContentView);
        assertEquals("排班提醒", ((TextView) image.findViewById(id(context, "push_big_notification_title"))).getText().toString());
        assertEquals("明天早班", ((TextView) image.findViewById(id(context, "push_big_notification_content"))).getText().toString());
        ImageView picked = image.findViewById(id(context, "push_big_bigview_defaultView"));
        assertEquals(View.VISIBLE, picked.getVisibility());
        // An intrinsic width of 32 matches the source file, so the picture itself was loaded into
        // the view.
        assertEquals(32, picked.getDrawable().getIntrinsicWidth());

        Notification bigText = new Notification();
        new NotificationLayoutBuilder(context, new PushNotificationBuilder(), 2).buildNotification(bigText, message, open);
        TextView text = apply(bigText.bigContentView).findViewById(id(context, "push_big_bigtext_defaultView"));
        // The big text view shows the style's expandable text, not the message content.
        assertEquals("三日内有 2 个夜班", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void grsTrustsOnlyTheShippedStoreAndChecksHostNames() throws Exception {
        // a_2.a is given the context before the no-argument a_2.a() is used below.
        a_2.a(context);
        // Reads the CA stored under alias grs-ca; BksKeyStore closes the asset stream itself.
        X509Certificate ca = (X509Certificate) new BksKeyStore(context.getAssets().open("grs_sp.bks"))
                .keyStore.getCertificate("grs-ca");
        assertEquals("CN=Schedule GRS Test CA", ca.getSubjectX500Principal().getName());
        // A dynamic proxy SSLSession answers getPeerCertificates with the CA alone and null for
        // every other method.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[]{ca} : null);
        // The lower-cased common name of the CA is accepted, while an unrelated host name is
        // refused.
        assertTrue(a_2.a().verify("schedule grs test ca", session));
        assertTrue(!a_2.a().verify("grs.example.com", session));
    }
}
