/*
 * The start command's console: runs MainActivity under Robolectric (the Android host) and plays
 * the Dart side through the Flutter stand-in's DartExecutor, one typed line at a time from
 * standard input. It also does what the OS or a user would: links, permission answers, activity
 * results, preferences, widgets and broadcasts. README lists every line.
 */
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider2;
import com.android.providers.media.MediaProvider;
import com.ralrabex.schedule.MainActivity;
import com.ralrabex.schedule.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import common.SuspendResultHolder;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import testing.WidgetHost;

/**
 * Holds the state of one console session: the running activity, its Dart executor, the widgets
 * placed so far and the call replies still awaited. Each input line is run by run(), then settle()
 * drains the main looper and printStartedActivities() reports what the app did.
 */
public final class ScheduleConsole {
    /** Widget providers with their layout and drawing size in dp. */
    private static final Map<String, int[]> WIDGETS = new LinkedHashMap<>();

    static {
        // Each entry holds the layout resource, the width in dp and the default height in dp. The
        // LinkedHashMap keeps insertion order, so the list printed for an unknown widget name
        // follows this order.
        WIDGETS.put("TodayShiftWidget", new int[]{R.layout.today_shift_widget_v2, 160, 160});
        WIDGETS.put("ThreeDayShiftWidget", new int[]{2131428569, 320, 200});
        WIDGETS.put("MonthCalendarWidget", new int[]{R.layout.widget_month_calendar, 320, 320});
        WIDGETS.put("BiweeklyCalendarWidget", new int[]{R.layout.widget_biweekly_calendar, 320, 220});
        WIDGETS.put("CountdownWidget", new int[]{R.layout.widget_countdown, 160, 160});
        WIDGETS.put("TodoWidget", new int[]{2131428571, 320, 220});
    }

    /**
     * Runs Session through JUnitCore so that Robolectric builds its Android sandbox before the
     * loop starts. The process exits with 0 only when the run had no failures, and 1 otherwise.
     */
    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes at run time instead of loading
        // preinstrumented jars; it must be set before the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        // Prints the full stack trace of each failure so that a crash inside the sandbox can be
        // seen on standard output.
        result.getFailures().forEach(failure -> System.out.println("console failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Robolectric session that hosts the console. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Session {
        /**
         * The whole console is a single test method, so every command runs inside the Robolectric
         * sandbox, where Android classes are shadowed.
         */
        @Test
        public void run() throws Exception {
            new ScheduleConsole().loop(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts the calls and sends whose reply has not been printed yet. run() increments it before
     * dispatching, and PrintedResult.done() or the send reply callback decrements it. settle()
     * waits for it to reach zero.
     */
    private final AtomicInteger outstanding = new AtomicInteger();
    /**
     * Maps each widget id created by placeWidget() to its provider's simple name. update, show and
     * png read this map; an id that was never placed maps to null.
     */
    private final Map<Integer, String> widgetProviders = new HashMap<>();
    /**
     * Stays null until start() runs; run() checks for null to launch the activity implicitly.
     */
    private ActivityController<MainActivity> controller;
    private DartExecutor dart;
    /** The permission dialog the app opened and the user hasn't answered yet. */
    private Intent permissionRequest;
    /**
     * Shared by call and send, so the "#n" tags printed with replies number the requests in the
     * order they were typed, starting from 1.
     */
    private int nextCall = 1;
    /**
     * Index into the shadow's list of shown toasts; toasts before it were already printed.
     */
    private int toastsShown;

    /**
     * Synchronized so that reply callbacks and the loop cannot interleave their output. The flush
     * makes each line reach a reading process at once.
     */
    private static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /**
     * Blank lines and lines starting with "#" are skipped without being echoed. Every other line
     * is echoed with "> ". "quit" leaves the loop before anything runs. After end of input or
     * quit, a last settle() drains any work still pending.
     */
    void loop(BufferedReader in) throws Exception {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                run(line);
            } catch (Throwable e) {
                print("!! " + e);
            }
            // Settling first lets tasks posted by the command run, so activities and toasts they
            // start are printed with this command.
            settle();
            printStartedActivities();
        }
        settle();
    }

    private void run(String line) throws Exception {
        // Splits at the first run of whitespace only. For example, "call app/x get {\"a\": 1}"
        // gives the command "call" and the rest "app/x get {\"a\": 1}".
        String[] words = line.split("\\s+", 2);
        String command = words[0];
        String rest = words.length > 1 ? words[1] : "";
        // Any command other than start or pref first launches MainActivity without a link. pref is
        // allowed beforehand so that preferences can be seeded before the activity's creation
        // reads them.
        if (controller == null && !command.equals("start") && !command.equals("pref")) {
            start(null);
        }
        switch (command) {
            case "start":
                start(rest.isEmpty() ? null : rest);
                break;
            case "call": {
                // The limit of 3 keeps spaces inside the JSON argument. For example, "app/x get
                // {\"id\": 5}" gives channel "app/x", method "get" and a map {id=5}, with 5 as an
                // Integer because longs is false.
                String[] parts = rest.split("\\s+", 3);
                Object arguments = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue(), false) : null;
                int n = nextCall++;
                // Incremented before invoking, so that a reply delivered during invokeMethod
                // itself still leaves the count balanced.
                outstanding.incrementAndGet();
                dart.invokeMethod(parts[0], parts[1], arguments, new PrintedResult(n));
                break;
            }
            case "send": {
                String[] parts = rest.split("\\s+", 2);
                // Messages are converted with longs set to true, so every whole number in them
                // becomes a Long.
                Object message = parts.length > 1 ? fromJson(new JSONTokener(parts[1]).nextValue(), true) : null;
                int n = nextCall++;
                outstanding.incrementAndGet();
                dart.sendMessage(parts[0], message, reply -> {
                    print("<- #" + n + " reply " + json(reply));
                    outstanding.decrementAndGet();
                });
                break;
            }
            case "link":
                // Delivers the link to the running activity through newIntent. In contrast, "start
                // <link>" uses the link as the launch intent.
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "grant":
            case "deny":
                // With no names given, the permissions of the pending request are used.
                answerPermissions(command.equals("grant"), rest.isEmpty() ? new String[0] : rest.split("\\s+"));
                break;
            case "result": {
                // Expects a request code, a word and an optional data URI. "ok" maps to RESULT_OK
                // and any other word to RESULT_CANCELED. For example, "result 7 cancel" sends code
                // 7, RESULT_CANCELED and null data.
                String[] parts = rest.split("\\s+");
                // A plain path, such as target/schedule.png, stands for that file in the checkout.
                Intent data = parts.length > 2 ? new Intent().setData(parts[2].contains(":") ? Uri.parse(parts[2])
                        : Uri.fromFile(new File(parts[2]).getAbsoluteFile())) : null;
                controller.get().onActivityResult(Integer.parseInt(parts[0]),
                        parts[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            }
            case "destroy":
                // The controller stays set after this, so later commands act on the destroyed
                // activity instead of starting a new one.
                controller.pause().stop().destroy();
                print("activity destroyed");
                break;
            case "pref":
                // The limit of 4 keeps spaces inside a string value, as in "pref settings name
                // string two words".
                setPreference(rest.split("\\s+", 4));
                break;
            case "widget":
                placeWidget(rest.split("\\s+"));
                break;
            case "update":
                updateWidget(Integer.parseInt(rest));
                break;
            case "show":
                showWidget(Integer.parseInt(rest));
                break;
            case "png": {
                String[] parts = rest.split("\\s+", 2);
                // The limit of 2 lets the output path contain spaces.
                savePng(Integer.parseInt(parts[0]), parts[1]);
                break;
            }
            case "broadcast": {
                String[] parts = rest.split("\\s+", 2);
                Intent intent = new Intent(parts[0]);
                if (parts.length > 1) {
                    putExtras(intent, new JSONObject(parts[1]));
                }
                app.sendBroadcast(intent);
                print("broadcast " + parts[0]);
                break;
            }
            case "push":
                push(rest.split("\\s+", 2));
                break;
            case "sdk":
                // Overwrites Build.VERSION.SDK_INT by reflection, so code run afterwards branches
                // as it would on that API level.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.parseInt(rest));
                print("SDK_INT " + rest);
                break;
            case "query":
                query(rest.split("\\s+", 2));
                break;
            default:
                print("!! unknown command " + command);
        }
    }

    /**
     * Registers the calendar and media providers before the activity is built, so that code run
     * during its setup can already reach them. A second start only prints an error.
     */
    private void start(String link) {
        if (controller != null) {
            print("!! already started");
            return;
        }
        // The system calendar app's provider, which the calendar projection writes to.
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarProvider2.AUTHORITY);
        // The system media provider, which gallery saves write to.
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        WidgetHost.routeUpdatesByComponent(app);
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        // Robolectric's setup() drives the activity through create, start, post-create, resume and
        // becoming visible.
        controller.setup();
        // Taken from the activity's engine after setup; call and send go through this executor.
        dart = controller.get().getFlutterEngine().getDartExecutor();
        // Prints every message the app sends toward Dart, as "-> channel method arguments".
        dart.listener = sent -> print("-> " + sent.channel + " " + sent.method + " " + json(sent.arguments));
        print("MainActivity started" + (link == null ? "" : " with " + link));
    }

    /** Runs the main looper until every call is answered (5 s at most) and the push SDK is idle. */
    private void settle() throws InterruptedException {
        // The do-while runs at least one pass even with nothing outstanding, so tasks posted by
        // any command are drained. Each pass waits for the push SDK, idles the main looper, then
        // sleeps 20 ms to let replies from other threads land. For example, a reply that arrives
        // during the third pass ends the loop after about 40 ms of sleeping.
        long end = System.currentTimeMillis() + 5_000;
        do {
            PushAgent.getInstance(app).awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (outstanding.get() == 0) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        if (outstanding.get() > 0) {
            print("(" + outstanding.get() + " call(s) still waiting for a reply)");
        }
    }

    /** Prints the activities the app started, as the OS would show them. */
    private void printStartedActivities() {
        // Toasts are printed first, then activities started for a result, then plain started
        // activities.
        if (controller == null) {
            return;
        }
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // Only toasts past toastsShown are printed; the loop advances the counter, so each toast
        // appears once.
        for (; toastsShown < toasts.size(); toastsShown++) {
            android.widget.Toast toast = toasts.get(toastsShown);
            // A toast with a custom view is read from a text view found in that view by resource
            // id. Without one, the shadow's text of the latest toast is used.
            TextView text = toast.getView() != null ? toast.getView().findViewById(2131231362) : null;
            print("toast " + quote(text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                    + (toast.getDuration() == android.widget.Toast.LENGTH_LONG ? " long" : " short")
                    + " gravity=" + toast.getGravity() + " y=" + toast.getYOffset()
                    + (text != null ? " custom color=" + color(text.getCurrentTextColor()) : ""));
        }
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult forResult;
        // Activities started for a result are drained first. Each one is also popped from the
        // plain started queue by getNextStartedActivity(), so it is not printed a second time. A
        // permission request is kept for a later grant or deny.
        while ((forResult = shadow.getNextStartedActivityForResult()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                permissionRequest = forResult.intent;
            }
            print("started " + describe(forResult.intent) + (forResult.requestCode >= 0 ? " for result " + forResult.requestCode : ""));
            shadow.getNextStartedActivity();
        }
        Intent started;
        while ((started = shadow.getNextStartedActivity()) != null) {
            print("started " + describe(started));
        }
    }

    /**
     * Joins the action, the data URI if present and the extras bundle's string form.
     */
    private static String describe(Intent intent) {
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (intent.getExtras() != null ? " " + intent.getExtras() : "");
    }

    /**
     * Takes and clears the pending request, so each request is answered at most once. Names typed
     * on the command line replace the requested list for granting or denying. The results sent
     * back, however, cover the requested list, as checked after the change. For example, a request
     * for CAMERA and READ_CALENDAR answered with "grant CAMERA" grants only the camera and reports
     * results {0, -1}.
     */
    private void answerPermissions(boolean grant, String[] named) {
        // The framework answers the permission dialog that requestPermissions started by
        // delivering its result to the activity, which closes the request.
        Intent request = permissionRequest;
        permissionRequest = null;
        // With no pending request, the requested list is empty, so a bare grant or deny changes
        // nothing and no result is delivered.
        String[] requested = request != null
                ? request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES) : new String[0];
        String[] permissions = named.length > 0 ? named : requested;
        if (grant) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        print((grant ? "granted " : "denied ") + String.join(" ", permissions));
        if (request != null) {
            int[] results = new int[requested.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkPermission(requested[i], android.os.Process.myPid(),
                        android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED ? 0 : -1;
            }
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, requested)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // Delivers the answer to the activity as the framework would, with RESULT_OK, the
            // requested names and one result per name (0 for granted, -1 for denied).
            shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, answer);
            print("answered permission request " + shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        }
    }

    private void setPreference(String[] parts) {
        // Mode 0 is private mode. Words are file, key, type and value; for example, "pref settings
        // theme string dark" stores the string "dark" under theme.
        SharedPreferences.Editor editor = app.getSharedPreferences(parts[0], 0).edit();
        String key = parts[1];
        // A missing value becomes the empty string; remove needs no value.
        String value = parts.length > 3 ? parts[3] : "";
        switch (parts[2]) {
            case "int":
                editor.putInt(key, Integer.parseInt(value));
                break;
            case "long":
                editor.putLong(key, Long.parseLong(value));
                break;
            case "bool":
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            case "float":
                editor.putFloat(key, Float.parseFloat(value));
                break;
            case "remove":
                editor.remove(key);
                break;
            // Any type word not listed above, such as "string", stores the value as a string.
            default:
                editor.putString(key, value);
        }
        // commit() writes synchronously, so the value is stored before the next command runs. A
        // parse error above throws before this point, and nothing is written.
        editor.commit();
        print("pref " + parts[0] + " " + key + " set");
    }

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * The first word names both the WIDGETS entry and the provider class in the app package. An
     * optional second word is the minimum height in dp; it is stored in the widget's options and
     * followed by an update broadcast. Without it, no update is sent until "update <id>".
     */
    @SuppressWarnings("unchecked")
    private void placeWidget(String[] parts) throws Exception {
        int[] spec = WIDGETS.get(parts[0]);
        if (spec == null) {
            print("!! widgets: " + WIDGETS.keySet());
            return;
        }
        Class<? extends AppWidgetProvider> provider =
                (Class<? extends AppWidgetProvider>) Class.forName("com.ralrabex.schedule." + parts[0]);
        int id = widgets().createWidget(provider, spec[0]);
        widgetProviders.put(id, parts[0]);
        print("widget " + id + " " + parts[0]);
        if (parts.length > 1) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, Integer.parseInt(parts[1]));
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
            updateWidget(id);
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to the provider alone, carrying this single id, then idles the
     * main looper so the provider's onUpdate has run before the print.
     */
    private void updateWidget(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, "com.ralrabex.schedule." + widgetProviders.get(id)))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        print("updated widget " + id);
    }

    /**
     * The width comes from the spec. The height comes from the min-height option, or from the
     * spec's default when the option is unset; both are converted from dp to pixels by the display
     * density. For example, CountdownWidget at density 2.0 is 320x320 px, and after "widget
     * CountdownWidget 100" it is 320x200 px.
     */
    private View laidOut(int id) {
        View view = widgets().getViewFor(id);
        int[] spec = WIDGETS.get(widgetProviders.get(id));
        Bundle options = AppWidgetManager.getInstance(app).getAppWidgetOptions(id);
        float density = app.getResources().getDisplayMetrics().density;
        int width = (int) (spec[1] * density);
        int height = (int) (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, spec[2]) * density);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Prints the tree of the widget's view, starting two spaces in.
     */
    private void showWidget(int id) {
        print("widget " + id + " " + widgetProviders.get(id) + ":");
        describe(widgets().getViewFor(id), "  ");
    }

    /**
     * Only views with an id are printed, named by their resource entry. A view without an id
     * passes its children on at the same indent. A gone view is printed but its subtree is not.
     * Text size is shown in sp as pixels divided by scaledDensity; for example, 28 px at a
     * scaledDensity of 2.0 prints "size=14.0sp".
     */
    private void describe(View view, String indent) {
        String name = view.getId() != View.NO_ID ? app.getResources().getResourceEntryName(view.getId()) : null;
        String nextIndent = indent;
        if (name != null) {
            StringBuilder line = new StringBuilder(indent).append(name);
            int visibility = view.getVisibility();
            line.append(visibility == View.VISIBLE ? "" : visibility == View.GONE ? " gone" : " invisible");
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line.append(" text=").append(quote(text.getText().toString()));
                line.append(" color=").append(color(text.getCurrentTextColor()));
                line.append(String.format(Locale.ROOT, " size=%.1fsp",
                        text.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity));
            }
            line.append(drawable(" bg=", view.getBackground()));
            if (view.getBackgroundTintList() != null) {
                line.append(" tint=").append(color(view.getBackgroundTintList().getDefaultColor()));
            }
            if (view instanceof ImageView) {
                line.append(drawable(" src=", ((ImageView) view).getDrawable()));
            }
            print(line.toString());
            if (visibility == View.GONE) {
                return;
            }
            nextIndent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), nextIndent);
            }
        }
    }

    /**
     * Returns the empty string for no drawable, so the label is left out. A ColorDrawable is shown
     * as its color. Any other drawable is shown by the resource it was created from, or by its
     * class name when the shadow knows no resource.
     */
    private String drawable(String label, Drawable drawable) {
        if (drawable == null) {
            return "";
        }
        if (drawable instanceof ColorDrawable) {
            return label + color(((ColorDrawable) drawable).getColor());
        }
        int resId = shadowOf(drawable).getCreatedFromResId();
        return label + (resId > 0 ? app.getResources().getResourceEntryName(resId) : drawable.getClass().getSimpleName());
    }

    /**
     * Always prints eight uppercase hex digits. A negative int, as any opaque color is, formats as
     * its unsigned value; for example, 0xFF2196F3 prints "#FF2196F3".
     */
    private static String color(int argb) {
        return String.format(Locale.ROOT, "#%08X", argb);
    }

    private void savePng(int id, String file) throws Exception {
        View view = laidOut(id);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Fills the bitmap with opaque gray before drawing, so transparent parts of the widget
        // show as gray in the PNG.
        bitmap.eraseColor(0xFF808080);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("saved widget " + id + " to " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    /** Prints the rows a content provider holds, as a user of that app would see them. */
    private void query(String[] parts) {
        // Columns are given as a comma-separated list; without them the query passes null and gets
        // every column. A null cursor is reported as having no provider. Each row's values are
        // read as strings into an ordered map and printed as JSON.
        String[] columns = parts.length > 1 ? parts[1].split(",") : null;
        try (android.database.Cursor cursor = app.getContentResolver().query(Uri.parse(parts[0]), columns, null, null, null)) {
            if (cursor == null) {
                print("no provider for " + parts[0]);
                return;
            }
            while (cursor.moveToNext()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                print("  " + json(row));
            }
            print(cursor.getCount() + " row(s)");
        }
    }

    private void push(String[] parts) throws Exception {
        PushAgent agent = PushAgent.getInstance(app);
        switch (parts[0]) {
            case "message":
                // message, notification and click hand the JSON text to the push agent as if the
                // push service had delivered it.
                agent.deliverMessage(parts[1]);
                break;
            case "notification":
                agent.deliverNotification(parts[1]);
                break;
            case "click":
                agent.deliverClick(parts[1]);
                break;
            case "fail":
                // "off" clears the failure code; any other word becomes the failure code the agent
                // uses.
                agent.failure = parts[1].equals("off") ? null : parts[1];
                print("push failure " + (agent.failure == null ? "off" : agent.failure));
                break;
            case "state":
                // Prints the recorded state of the analytics and push SDKs, including each
                // vendor's registrations.
                print("  config appKey=" + UMConfigure.appKey + " channel=" + UMConfigure.channel + " secret="
                        + UMConfigure.pushSecret + " preInit=" + UMConfigure.preInitialized + " init="
                        + UMConfigure.initialized + " consent=" + UMConfigure.policyGranted + " log=" + UMConfigure.logEnabled);
                print("  analytics user=" + MobclickAgent.userId + " pageMode=" + MobclickAgent.pageMode);
                for (MobclickAgent.Event event : MobclickAgent.events) {
                    print("  event " + event.name + " " + json(event.properties));
                }
                print("  push registrationId=" + agent.registrationId + " badge=" + agent.badgeNumber + " enabled="
                        + agent.enabled + " aliases=" + agent.aliases);
                print("  vendors xiaomi=" + MiPushRegistar.registrations + " meizu=" + MeizuRegister.registrations
                        + " oppo=" + OppoRegister.registrations + " vivo=" + VivoRegister.registrations + " huawei="
                        + HuaWeiRegister.registrations + " honor=" + HonorRegister.registrations);
                break;
            default:
                print("!! push message|notification|click <json>, push fail <code>|off, or push state");
        }
    }

    /**
     * Integer, Long and Boolean values keep their type. Everything else, including decimals and
     * nested objects, is stored as its string. For example,
     * {"n":3,"big":5000000000,"on":true,"x":1.5} gives an int, a long, a boolean and the string
     * "1.5".
     */
    private static void putExtras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
    }

    /**
     * JSON to the values the Dart codec delivers: whole numbers as Integer when they fit (always
     * Long for messages, whose instance ids are Long), maps, lists, and "b64:" strings as bytes.
     */
    static Object fromJson(Object value, boolean longs) throws Exception {
        // JSON null becomes Java null. Objects and arrays are converted recursively into a
        // LinkedHashMap, which keeps key order, and an ArrayList.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key), longs));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i), longs));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Long) {
            long number = ((Number) value).longValue();
            // Narrowing and comparing tests whether the number fits in an int. For example, 5
            // gives Integer 5 while 3000000000 gives a Long; with longs set, 5 gives Long 5.
            return longs || number != (int) number ? (Object) number : (Object) (int) number;
        }
        if (value instanceof String && ((String) value).startsWith("b64:")) {
            // Strips the "b64:" prefix and decodes the rest into a byte array; json() writes byte
            // arrays back in the same form.
            return Base64.decode(((String) value).substring(4), Base64.DEFAULT);
        }
        return value;
    }

    private static String quote(String text) {
        // Removes the escaped slashes that JSONObject.quote may produce, so URIs and paths print
        // as typed.
        return JSONObject.quote(text).replace("\\/", "/");
    }

    /**
     * Builds compact JSON by hand. Strings are quoted, byte arrays become "b64:" strings, object
     * arrays are treated as lists, map keys are stringified and any other value prints through
     * String.valueOf. A length above 1 means an item already follows the bracket, so a comma is
     * needed. For example, a map {a=1, b=[x]} prints {"a":1,"b":["x"]}.
     */
    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return quote((String) value);
        }
        if (value instanceof byte[]) {
            return quote("b64:" + Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        }
        if (value instanceof Object[]) {
            return json(Arrays.asList((Object[]) value));
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append("]").toString();
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(quote(String.valueOf(entry.getKey())))
                        .append(":").append(json(entry.getValue()));
            }
            return out.append("}").toString();
        }
        return String.valueOf(value);
    }

    /** Prints the answer of one call. */
    private final class PrintedResult implements SuspendResultHolder {
        /**
         * The number of the call this result answers, printed as "#n". Whichever of the three
         * outcomes arrives prints once and decrements outstanding.
         */
        private final int n;

        PrintedResult(int n) {
            this.n = n;
        }

        private void done(String text) {
            print("<- #" + n + " " + text);
            outstanding.decrementAndGet();
        }

        @Override
        public void success(Object result) {
            done("success " + json(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // Details are appended only when present, after the code and the quoted message.
            done("error " + errorCode + " " + json(errorMessage) + (errorDetails == null ? "" : " " + json(errorDetails)));
        }

        @Override
        public void notImplemented() {
            done("notImplemented");
        }
    }
}
