/*
 * Creates the Dart method channel for permission status on the engine's binary messenger and keeps
 * the activity its handler works with.
 */
package permission;

import android.app.Activity;

import app.bridge.UmengChannelHandler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Holder of the permission-status channel "com.ralrabex.schedule/permissions" and its activity.
 */
public final class PermissionChannel {
    public final Activity activity;
    public final MethodChannel channel;

    public PermissionChannel(Activity activity, FlutterEngine flutterEngine) {
        this.activity = activity;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.ralrabex.schedule/permissions");
        // The shared UmengChannelHandler is given selector 5 and this holder. Because registration
        // happens in the constructor, calls can arrive once the object exists.
        channel.setMethodCallHandler(new UmengChannelHandler(5, this));
    }
}
