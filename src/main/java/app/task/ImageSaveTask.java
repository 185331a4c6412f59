/*
 * Saves PNG bytes as a new image in the shared Pictures folder and answers the waiting call on the
 * activity's UI thread. run does blocking I/O, so it belongs on a background thread such as the
 * saver's executor. It inserts a pending MediaStore row, streams the bytes into it, then clears
 * the pending flag. Any failure deletes the inserted row and answers with an error instead.
 */
package app.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.calendar.ErrorReplyRunnable;
import app.calendar.ResultRunnable;
import app.gallery.ImageSaver;

import common.SuspendResultHolder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a PNG into the shared Pictures collection through MediaStore (API 29 and later) and
 * answers on the UI thread; a failed write removes the half-written row.
 */
public final class ImageSaveTask implements Runnable {
    public final ImageSaver saver;
    public final byte[] bytes;
    public final String name;
    public final SuspendResultHolder result;
    public final int kind;

    public ImageSaveTask(ImageSaver saver, byte[] bytes, String name, SuspendResultHolder result, int kind) {
        this.saver = saver;
        this.bytes = bytes;
        this.name = name;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        ContentResolver resolver = saver.activity.getContentResolver();
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // While IS_PENDING is 1, the row stays hidden from other apps as the bytes are
            // written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            // insert may return null instead of throwing, so that case becomes an IOException and
            // takes the same error path.
            if (uri == null) {
                throw new IOException("MediaStore refused the image");
            }
            // try-with-resources closes the stream before the row is published, so the file is
            // complete when the pending flag clears.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("Unable to open " + uri);
                }
                out.write(bytes);
            }
            ContentValues published = new ContentValues();
            published.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, published, null, null);
            saver.activity.runOnUiThread(new ResultRunnable(result, 0));
        } catch (Throwable e) {
            // uri is still null if the insert itself failed, and then there is no row to delete.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Throwable ignored) {
                    // the error below is the one reported
                }
            }
            // The error answer is posted whether or not the delete succeeded.
            saver.activity.runOnUiThread(new ErrorReplyRunnable(result, e, 0));
        }
    }
}
