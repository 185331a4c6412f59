package com.ralrabex.schedule;

import dispatch.DispatchRunnable;

import app.calendar.CalendarThreadFactory;
import app.calendar.PendingSave;
import app.calendar.UmengPushChannel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.push.service.PushServiceChannel;

import bridge.SuspendResultHolder;

import text.PrefixMatcher;

import permission.PermissionCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.BaseActivity;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;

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
    public SuspendResultHolder gallerySaver;
    public SuspendResultHolder linkChannel;
    public PushServiceChannel pushService;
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
                if (initial != null && !PrefixMatcher.startsWith(initial, "uschedule://", false)) {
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

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate there is no AppHolder check here; only linkReady decides between sending
        // and buffering.
        Uri uri = intent.getData();
        if (uri != null) {
            String link = uri.toString();
            if (link != null && !PrefixMatcher.startsWith(link, "uschedule://", false)) {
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
            PendingSave ps = (PendingSave) gallerySaver.pending;
            // With no save waiting, the result is dropped and the superclass is not called either.
            if (ps == null) return;
            // Cleared before completing so the request is answered once; onDestroy will not fail
            // it again.
            gallerySaver.pending = null;
            Uri image = data != null ? data.getData() : null;
            // Only RESULT_OK with a returned URI goes to the saver's executor; any other outcome
            // fails the call.
            if (resultCode == RESULT_OK && image != null) {
                ((ExecutorService) gallerySaver.executor)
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
            ((SuspendResultHolder) gallerySaver.channel).setMethodCallHandler(null);
            PendingSave ps = (PendingSave) gallerySaver.pending;
            // A save still waiting gets an "activity_destroyed" error so its caller is not left
            // hanging.
            if (ps != null) ps.result.error("activity_destroyed", "页面已关闭", null);
            gallerySaver.pending = null;
            ((ExecutorService) gallerySaver.executor).shutdownNow();
        }
        gallerySaver = null;
        if (pushService != null) ((SuspendResultHolder) pushService.channel).setMethodCallHandler(null);
        pushService = null;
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
            // An empty grantResults array counts as denied; otherwise every entry must be 0
            // (granted).
            if (grantResults.length != 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != 0) {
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
