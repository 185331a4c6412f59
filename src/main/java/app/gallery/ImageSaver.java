package app.gallery;

import android.app.Activity;

import app.bridge.UmengChannelHandler;
import app.calendar.CalendarThreadFactory;
import app.calendar.PendingSave;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holder of the gallery-save channel "com.ralrabex.schedule/gallery": its activity, the
 * calendar-share-save thread and the one dialog save waiting for its document.
 */
public final class ImageSaver {
    public final Activity activity;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new CalendarThreadFactory(0));
    public final MethodChannel channel;
    /**
     * The save waiting for the CREATE_DOCUMENT result; read and written on the UI thread only.
     */
    public PendingSave pendingSave;

    public ImageSaver(Activity activity, FlutterEngine flutterEngine) {
        this.activity = activity;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.ralrabex.schedule/gallery");
        channel.setMethodCallHandler(new UmengChannelHandler(4, this));
    }
}
