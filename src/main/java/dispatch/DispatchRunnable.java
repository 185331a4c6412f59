/*
 * Writes a pending dialog save's bytes to the document URI the user picked and answers that save's
 * call on the activity's UI thread. run does blocking I/O, so only the answer is posted back.
 */
package dispatch;

import android.net.Uri;

import app.calendar.ErrorReplyRunnable;
import app.calendar.PendingSave;
import app.calendar.ResultRunnable;
import app.gallery.ImageSaver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a dialog save's bytes to the document the user chose (API 28 and below) and answers on
 * the UI thread.
 */
public final class DispatchRunnable implements Runnable {
    public final ImageSaver saver;
    public final Uri uri;
    public final PendingSave pendingSave;
    public final int kind;

    public DispatchRunnable(ImageSaver saver, Uri uri, PendingSave pendingSave, int kind) {
        this.saver = saver;
        this.uri = uri;
        this.pendingSave = pendingSave;
        this.kind = kind;
    }

    @Override
    public void run() {
        // openOutputStream may return null, which becomes an IOException on the shared error path.
        // The stream is closed before success is reported.
        try (OutputStream out = saver.activity.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("Unable to open " + uri);
            }
            out.write(pendingSave.bytes);
        } catch (Throwable e) {
            saver.activity.runOnUiThread(new ErrorReplyRunnable(pendingSave.result, e, 0));
            // Returning here keeps the success answer from also being posted, so the call is
            // answered once.
            return;
        }
        saver.activity.runOnUiThread(new ResultRunnable(pendingSave.result, 0));
    }
}
