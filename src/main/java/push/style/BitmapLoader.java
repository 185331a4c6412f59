package push.style;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads a notification image from its URL.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    /**
     * The decoded image, or null for an empty URL or any failure.
     */
    public static Bitmap load(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
