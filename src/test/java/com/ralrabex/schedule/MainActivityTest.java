/*
 * Checks how the activity's lifecycle wires the engine's method channels and its queue of incoming
 * links. Starting the activity registers the channels and records the application in AppHolder.
 * Destroying it stops the gallery save and the push-token method from being served and shuts the
 * executor down. Links that arrive before Dart drains the queue are held, keeping only the newest,
 * and are returned once by drainPending. After the drain, new links are pushed to Dart as onLink
 * calls.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.RecordingResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LINKS = "com.ralrabex.schedule/links";

    /**
     * Sends one method call into whatever handles the channel and returns the recorder that
     * captured its answer.
     */
    private static RecordingResult call(DartExecutor dart, String channel, String method, Object arguments) {
        RecordingResult result = new RecordingResult();
        dart.invokeMethod(channel, method, arguments, result);
        return result;
    }

    @Test
    public void startCreatesEveryChannelAndDestroyTearsTheHoldersDown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // Each listed channel, including the toast channel, must answer an unknown method with
        // notImplemented.
        for (String channel : new String[]{"com.ralrabex.schedule/calendar", LINKS, "com.ralrabex.schedule/gallery",
                "com.ralrabex.schedule/permissions", "com.ralrabex.schedule/umeng", "PonnamKarthik/fluttertoast"}) {
            assertEquals(channel, "notImplemented", call(dart, channel, "noSuchMethod", null).answer());
        }
        assertEquals(activity.getApplication(), AppHolder.instance);

        // After destroy, the gallery save and the push-token method both answer notImplemented,
        // and the activity's executor is shut down.
        controller.destroy();
        assertEquals("notImplemented", call(dart, "com.ralrabex.schedule/gallery", "saveImageToGallery", null).answer());
        assertEquals("notImplemented", call(dart, "com.ralrabex.schedule/umeng", "getPushToken", null).answer());
        assertTrue(activity.executor.isShutdown());
    }

    @Test
    public void launchLinkWaitsForDrainThenLaterLinksGoOutAsOnLink() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("uschedule://shift?day=2025-03-07"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

        // The launch intent's link is held until the first drain returns it, and a second drain
        // finds the queue empty.
        assertEquals(List.of("uschedule://shift?day=2025-03-07"), call(dart, LINKS, "drainPending", null).value);
        assertEquals(Collections.emptyList(), call(dart, LINKS, "drainPending", null).value);

        // Only the app's own scheme is forwarded: the https link is dropped, and the second link
        // reaches Dart as a single onLink call carrying the link string.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/x")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uschedule://todo")));
        assertEquals(1, dart.sent.size());
        assertEquals("onLink", dart.sent.get(0).method);
        assertEquals("uschedule://todo", dart.sent.get(0).arguments);
    }

    @Test
    public void linksBeforeDrainKeepOnlyTheNewest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both links arrive before any drain, so the queue keeps only the second and nothing is
        // pushed to Dart yet.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uschedule://first")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uschedule://second")));
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        assertEquals(List.of("uschedule://second"), call(dart, LINKS, "drainPending", null).value);
        assertTrue(dart.sent.isEmpty());
    }
}
