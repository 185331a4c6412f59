package com.ralrabex.schedule;

import dispatch.DispatchRunnable;

import app.bridge.CacheClearHandler;
import app.bridge.InstanceManager;
import app.bridge.PluginHolder;
import app.bridge.UmengChannelHandler;
import app.calendar.CalendarMethodHandler;
import app.calendar.CalendarThreadFactory;
import app.calendar.PendingSave;
import app.calendar.UmengPushChannel;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.platform.PlatformHandler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import kotlin.text.StringsKt;

import permission.PermissionCallback;
import permission.PermissionChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
    public static final int initialValue = 0;

    /**
     * Handler bound to the main looper, for work that must run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public UmengPushChannel pushBridge;
    /**
     * Single background thread; onDestroy calls shutdownNow, so work submitted afterwards is
     * rejected by the executor.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new CalendarThreadFactory(1));
    public app.gallery.ImageSaver gallerySaver;
    public MethodChannel linkChannel;
    public PermissionChannel permissionChannel;
    /**
     * Holds only one link: a newer undelivered link overwrites an older one.
     */
    public String pendingLink;
    /**
     * While false, incoming links are stored in pendingLink instead of sent.
     */
    public boolean linkReady;
    /**
     * One-shot: cleared right after it receives a result in onRequestPermissionsResult.
     */
    public PermissionCallback permissionCallback;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Only uschedule:// links are handed to Flutter; until the channel is ready they wait in pendingLink.
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String initial = uri.toString();
                if (initial != null && !StringsKt.startsWith(initial, "uschedule://", false)) {
                    initial = null;
                }
                if (initial != null) {
                    // With no AppHolder.instance the link is buffered even if linkReady is already
                    // true.
                    if (AppHolder.instance == null) {
                        pendingLink = initial;
                    } else if (linkReady) {
                        if (linkChannel != null) {
                            // Sent with no result callback; if linkChannel is null the link is
                            // neither sent nor stored.
                            linkChannel.invokeMethod("onLink", initial, null);
                        }
                    } else {
                        pendingLink = initial;
                    }
                }
            }
        }

    }

    /**
     * Creates every channel and its holder; FlutterActivity calls it from onCreate, before the
     * launch link is read.
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new MethodChannel(messenger, "com.ralrabex.schedule/calendar").setMethodCallHandler(new CalendarMethodHandler(this, 0));
        linkChannel = new MethodChannel(messenger, "com.ralrabex.schedule/links");
        linkChannel.setMethodCallHandler(new CalendarMethodHandler(this, 1));
        gallerySaver = new app.gallery.ImageSaver(this, flutterEngine);
        permissionChannel = new PermissionChannel(this, flutterEngine);
        pushBridge = new UmengPushChannel(this, flutterEngine);
        new MethodChannel(messenger, "PonnamKarthik/fluttertoast").setMethodCallHandler(new PlatformHandler(null, this));
        // The WebView bridge's instance-manager channels share one InstanceManager.
        InstanceManager instances = new InstanceManager();
        String pigeon = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.";
        new BasicMessageChannel(messenger, pigeon + "removeStrongReference").setMessageHandler(new CacheClearHandler(instances, 0));
        new BasicMessageChannel(messenger, pigeon + "clear").setMessageHandler(new CacheClearHandler(instances, 1));
        new BasicMessageChannel(messenger, pigeon + "release").setMessageHandler(new UmengChannelHandler(0, new PluginHolder(new PluginHolder.Registrar(instances))));
        AppHolder.instance = getApplication();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate there is no AppHolder check here; only linkReady decides between sending
        // and buffering.
        Uri uri = intent.getData();
        if (uri != null) {
            String link = uri.toString();
            if (link != null && !StringsKt.startsWith(link, "uschedule://", false)) {
                link = null;
            }
            if (link != null) {
                if (linkReady) {
                    if (linkChannel != null) {
                        linkChannel.invokeMethod("onLink", link, null);
                    }
                } else {
                    pendingLink = link;
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or no gallerySaver, falls through to the superclass.
        if (gallerySaver != null && requestCode == 4813) {
            PendingSave ps = gallerySaver.pendingSave;
            // With no save waiting, the result is dropped and the superclass is not called either.
            if (ps == null) return;
            // Cleared before completing so the request is answered once; onDestroy will not fail
            // it again.
            gallerySaver.pendingSave = null;
            Uri image = data != null ? data.getData() : null;
            // Only RESULT_OK with a returned URI goes to the saver's executor; any other outcome
            // fails the call.
            if (resultCode == RESULT_OK && image != null) {
                gallerySaver.executor
                        .execute(new DispatchRunnable(gallerySaver, image, ps, 5));
            } else {
                ps.result.error("gallery_save_cancelled", "已取消保存图片", null);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        // Removing handlers stops channel calls from reaching this destroyed activity.
        if (pushBridge != null) pushBridge.channel.setMethodCallHandler(null);
        pushBridge = null;
        if (gallerySaver != null) {
            gallerySaver.channel.setMethodCallHandler(null);
            PendingSave ps = gallerySaver.pendingSave;
            // A save still waiting gets an "activity_destroyed" error so its caller is not left
            // hanging.
            if (ps != null) ps.result.error("activity_destroyed", "页面已关闭", null);
            gallerySaver.pendingSave = null;
            gallerySaver.executor.shutdownNow();
        }
        gallerySaver = null;
        if (permissionChannel != null) permissionChannel.channel.setMethodCallHandler(null);
        permissionChannel = null;
        // shutdownNow also interrupts a task that is still running.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4812) {
            boolean granted = false;
            // An empty grantResults array counts as denied; otherwise every entry must be
            // PERMISSION_GRANTED.
            if (grantResults.length != 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (permissionCallback != null) permissionCallback.onResult(granted);
            // Cleared so each callback fires at most once.
            permissionCallback = null;
        }
    }
}
