/*
 * Covers the native toast channel and the instance-manager bridge channels named under the PIGEON
 * prefix. Toast calls go through the engine's executor, and the main looper is idled so the toast
 * exists before its text, duration, gravity and custom layout are checked. Bridge tests reach the
 * shared instance manager through the handler registered at start. They fill it with disposable
 * instances that either succeed or throw, then check the reply list that each remove, release or
 * clear message returns. The last test feeds raw replies into handlers built directly, to see
 * which become success and which become failure outcomes.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.ChannelHolder;
import app.bridge.Disposable;
import app.bridge.FlutterError;
import app.bridge.InstanceManager;
import app.bridge.UmengChannelHandler;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.RecordingResult;

@RunWith(RobolectricTestRunner.class)
public class ToastAndBridgeTest {
    private static final String TOAST = "PonnamKarthik/fluttertoast";
    /**
     * Prefix of the instance-manager message channels; each method name is appended to it.
     */
    private static final String PIGEON = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.";
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Idles the main looper after the call, so any work posted to the main thread, such as showing
     * the toast, has run before the answer and the toast are checked.
     */
    private RecordingResult call(String method, Map<String, Object> arguments) {
        RecordingResult result = new RecordingResult();
        dart.invokeMethod(TOAST, method, arguments, result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Sends a raw message, requires exactly one reply delivered synchronously, and returns that
     * reply.
     */
    private Object send(String channel, Object message) {
        List<Object> replies = new ArrayList<>();
        dart.sendMessage(PIGEON + channel, message, replies::add);
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    @Test
    public void showToastShowsTheTextWithItsLengthAndGravity() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("msg", "已保存");
        arguments.put("length", "long");
        arguments.put("gravity", "top");
        // The long length maps to LENGTH_LONG, and top gravity comes with a y offset of 100.
        assertEquals(true, call("showToast", arguments).value);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(100, toast.getYOffset());
        assertTrue(ShadowToast.showedToast("已保存"));

        // Cancel answers true and cancels the latest toast; a repeated cancel still answers true.
        assertEquals(true, call("cancel", null).value);
        assertTrue(shadowOf(toast).isCancelled());
        assertEquals(true, call("cancel", null).value);
    }

    @Test
    public void aBackgroundColourUsesTheCustomLayout() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("msg", "夜班");
        arguments.put("gravity", "center");
        // The background colour is passed as a long and the text colour as an int, and both are
        // accepted; with a background colour, the toast uses the custom layout.
        arguments.put("bgcolor", 0xFF3474D4L);
        arguments.put("textcolor", 0xFFFFFFFF);
        arguments.put("fontSize", 18);
        arguments.put("fontAsset", "fonts/DejaVuSansMono.ttf");
        assertEquals(true, call("showToast", arguments).value);
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(2131231362);
        assertEquals("夜班", text.getText().toString());
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        assertEquals(18f, text.getTextSize(), 0.01f);
        Drawable background = text.getBackground();
        assertEquals(2131165282, shadowOf(background).getCreatedFromResId());
        // Without a length the duration is short, and centre gravity uses no y offset.
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(0, toast.getYOffset());
    }

    /** A bridged instance that records that it was destroyed, or fails to be. */
    private static final class Resource implements Disposable {
        /**
         * Set only when destroy returns normally.
         */
        boolean destroyed;
        /**
         * Thrown from destroy when non-null; null means destroy succeeds.
         */
        final Throwable failure;

        Resource(Throwable failure) {
            this.failure = failure;
        }

        @Override
        public void destroy() {
            // Throwing before the flag is set leaves the instance marked as not destroyed.
            if (failure != null) {
                ToastAndBridgeTest.<RuntimeException>raise(failure);
            }
            destroyed = true;
        }
    }

    /**
     * Throws any Throwable without declaring it: the call site fixes T as RuntimeException and the
     * cast is erased at run time, so destroy, which declares no checked exceptions, can still
     * raise one.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable failure) throws T {
        throw (T) failure;
    }

    @Test
    public void instanceManagerChannelsRemoveClearAndRelease() {
        InstanceManager manager = sharedManager();
        Resource kept = new Resource(null);
        Resource released = new Resource(null);
        // Four instances under ids 7 to 10: two that dispose cleanly, one whose destroy throws a
        // FlutterError and one that throws an IllegalStateException.
        manager.instances.put(7L, kept);
        manager.instances.put(8L, released);
        manager.instances.put(9L, new Resource(new FlutterError("busy", "still drawing", "frame 3")));
        manager.instances.put(10L, new Resource(new IllegalStateException("gone")));

        // A successful removal replies with a one-element list holding null, destroys the instance
        // and drops it from the map.
        assertEquals(java.util.Collections.singletonList(null), send("removeStrongReference", List.of(7L)));
        assertTrue(kept.destroyed);
        assertFalse(manager.instances.containsKey(7L));
        // A FlutterError comes back as its code, message and details, and the instance stays in
        // the map.
        assertEquals(List.of("busy", "still drawing", "frame 3"), send("removeStrongReference", List.of(9L)));
        assertTrue(manager.instances.containsKey(9L));
        // Any other exception comes back as its simple class name, its toString and a string
        // holding the cause and stack trace.
        List<?> error = (List<?>) send("removeStrongReference", List.of(10L));
        assertEquals("IllegalStateException", error.get(0));
        assertEquals("java.lang.IllegalStateException: gone", error.get(1));
        assertTrue(((String) error.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: gone"));

        assertEquals(java.util.Collections.singletonList(null), send("release", List.of(8L)));
        assertTrue(released.destroyed);
        // Clear also answers with a single null and leaves the map empty, even though ids 9 and
        // 10, whose destroy throws, were still in it.
        assertEquals(java.util.Collections.singletonList(null), send("clear", null));
        assertTrue(manager.instances.isEmpty());
    }

    /** The manager behind the bridge channels, reached through the handler registered at start. */
    private InstanceManager sharedManager() {
        try {
            // Reads the executor's private map of handlers, keyed by full channel name, takes the
            // clear handler and asks it for its manager; a reflection failure fails the test.
            java.lang.reflect.Field handlers = DartExecutor.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            Object handler = ((Map<?, ?>) handlers.get(dart)).get(PIGEON + "clear");
            return ((app.bridge.CacheClearHandler) handler).getManager();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newInstanceRepliesBecomeOutcomesAndViewsMatchByClass() {
        List<Object> outcomes = new ArrayList<>();
        // Records each outcome by reading the private value field of Result, which holds either
        // the success value or a Result.Failure that wraps the exception.
        kotlin.jvm.functions.Function1<Result<Unit>, Unit> callback = outcome -> {
            try {
                java.lang.reflect.Field value = Result.class.getDeclaredField("value");
                value.setAccessible(true);
                outcomes.add(value.get(outcome));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return Unit.INSTANCE;
        };
        // Kind 1 turns a three-element list into a failure carrying that code, a non-list into a
        // channel-error naming the WebViewPoint newInstance call, and a list holding null into
        // success.
        UmengChannelHandler webViewPoint = new UmengChannelHandler(1, new ChannelHolder(callback));
        webViewPoint.reply(List.of("error-code", "message", "details"));
        webViewPoint.reply("not a list");
        webViewPoint.reply(java.util.Collections.singletonList(null));
        assertEquals(3, outcomes.size());
        FlutterError first = (FlutterError) ((Result.Failure) outcomes.get(0)).exception;
        assertEquals("error-code", first.code);
        FlutterError second = (FlutterError) ((Result.Failure) outcomes.get(1)).exception;
        assertEquals("channel-error", second.code);
        assertTrue(second.getMessage().contains("WebViewPoint.pigeon_newInstance"));
        assertSame(Unit.INSTANCE, outcomes.get(2));
        // Kind 2 names the certificate call in its channel error and treats even an empty list as
        // success.
        UmengChannelHandler certificate = new UmengChannelHandler(2, new ChannelHolder(callback));
        certificate.reply(1);
        assertTrue(((FlutterError) ((Result.Failure) outcomes.get(3)).exception).getMessage().contains("X509Certificate"));
        certificate.reply(List.of());
        assertSame(Unit.INSTANCE, outcomes.get(4));

        // Built with view classes instead of a holder, this handler matches a view whose class is
        // one of them and rejects a plain View.
        UmengChannelHandler matcher = new UmengChannelHandler(0, new Class<?>[]{ImageView.class, TextView.class});
        assertTrue(matcher.matchesViewClass(new TextView(activity)));
        assertFalse(matcher.matchesViewClass(new View(activity)));
    }
}
