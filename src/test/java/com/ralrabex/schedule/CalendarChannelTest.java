/*
 * Drives MainActivity's calendar method channel the way Dart would, invoking methods on the
 * Flutter engine's DartExecutor and recording each reply in a RecordingResult. Projection tests
 * install a calendar content provider under the calendar authority and send alarm lists through
 * replaceProjection. They then read the Calendars, Events, Reminders and ExtendedProperties tables
 * back as pipe-joined rows. Permissions, the device manufacturer and activity resolution are set
 * through Robolectric shadows before each call, because the channel's answers depend on them.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.android.providers.calendar.CalendarProvider2;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import testing.RecordingResult;

@RunWith(RobolectricTestRunner.class)
public class CalendarChannelTest {
    private static final String CALENDAR = "com.ralrabex.schedule/calendar";
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void start() {
        // Each test gets a freshly set-up activity and the executor of its engine.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private RecordingResult call(String method, Object arguments) {
        RecordingResult result = new RecordingResult();
        dart.invokeMethod(CALENDAR, method, arguments, result);
        return result;
    }

    /**
     * replaceProjection works on the activity's executor. Waiting on an empty task submitted
     * afterwards lets that work finish, which relies on the executor running tasks in submission
     * order. Idling the main looper then runs whatever the work posted back, such as the reply.
     */
    private RecordingResult project(boolean enabled, List<Map<String, Object>> alarms) throws Exception {
        RecordingResult result = call("replaceProjection", Map.of("enabled", enabled, "alarms", alarms));
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * The end is always start plus one hour (3,600,000 ms); e.g. a start of 1,000,000 ends at
     * 4,600,000.
     */
    private static Map<String, Object> alarm(String id, String title, long start, boolean hasAlarm, int minutes) {
        return Map.of("id", id, "title", title, "startMillis", start, "endMillis", start + 3_600_000L,
                "hasAlarm", hasAlarm, "reminderMinutes", minutes);
    }

    /**
     * Queries the comma-separated columns ordered by _id and renders each row as values joined by
     * "|", e.g. event_id 1 with minutes 15 gives "1|15".
     */
    private List<String> rows(Uri uri, String columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(uri, columns.split(","), null, null, "_id")) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private void grantCalendar() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @Test
    public void replaceProjectionMirrorsEventsIntoTheLocalCalendar() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarProvider2.AUTHORITY);
        grantCalendar();
        // Only alarm "a" has hasAlarm true, so only it gets a reminder row; sync_data1 holds each
        // alarm id.
        assertEquals("success", project(true, List.of(alarm("a", "早班", 1_000_000L, true, 15),
                alarm("b", "夜班", 9_000_000L, false, 0))).answer());
        // A single local calendar is created for the app.
        assertEquals(List.of("1|排班时光|LOCAL"), rows(CalendarContract.Calendars.CONTENT_URI, "_id,account_name,account_type"));
        assertEquals(List.of("1|早班|1|a", "2|夜班|0|b"), rows(CalendarContract.Events.CONTENT_URI, "_id,title,hasAlarm,sync_data1"));
        assertEquals(List.of("1|15"), rows(CalendarContract.Reminders.CONTENT_URI, "event_id,minutes"));

        // "a" is updated in place with a new reminder, "b" is gone, "c" is new.
        project(true, List.of(alarm("a", "早班改", 1_000_000L, true, 30), alarm("c", "中班", 5_000_000L, true, 5)));
        // Row ids are not reused: "b"'s row 2 is deleted and "c" becomes row 3, while "a" keeps
        // row 1 with its new title and reminder.
        assertEquals(List.of("1|早班改|1|a", "3|中班|1|c"), rows(CalendarContract.Events.CONTENT_URI, "_id,title,hasAlarm,sync_data1"));
        assertEquals(List.of("1|30", "3|5"), rows(CalendarContract.Reminders.CONTENT_URI, "event_id,minutes"));

        // A disabled projection with no alarms still answers success, removes every event and
        // reminder, and leaves the calendar row in place.
        assertEquals("success", project(false, List.of()).answer());
        assertEquals(List.of(), rows(CalendarContract.Events.CONTENT_URI, "_id"));
        assertEquals(List.of(), rows(CalendarContract.Reminders.CONTENT_URI, "_id"));
        assertEquals(1, rows(CalendarContract.Calendars.CONTENT_URI, "_id").size());
    }

    @Test
    public void projectionSkipsBadAlarmsAndMarksVivoReminders() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarProvider2.AUTHORITY);
        grantCalendar();
        // With the manufacturer overridden, the reminder event also gets a reminder_alert_type
        // extended property with value 1.
        ShadowBuild.setManufacturer("vivo");
        List<Map<String, Object>> alarms = new ArrayList<>(List.of(alarm("a", "早班", 1_000_000L, true, 10)));
        // A blank id and a missing startMillis each cause an alarm to be skipped, leaving only
        // "a".
        alarms.add(Map.of("id", " ", "startMillis", 5L));
        alarms.add(Map.of("id", "no-start"));
        project(true, alarms);
        assertEquals(List.of("a"), rows(CalendarContract.Events.CONTENT_URI, "sync_data1"));
        assertEquals(List.of("1|reminder_alert_type|1"),
                rows(CalendarContract.ExtendedProperties.CONTENT_URI, "event_id,name,value"));
    }

    @Test
    public void projectionWithoutPermissionChangesNothing() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarProvider2.AUTHORITY);
        // Read permission without write is not enough: the call still answers success, but no
        // calendar is created.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        assertEquals("success", project(true, List.of(alarm("a", "早班", 1L, true, 0))).answer());
        assertEquals(List.of(), rows(CalendarContract.Calendars.CONTENT_URI, "_id"));
    }

    /** A calendar app whose provider fails. */
    public static final class BrokenProvider extends CalendarProvider2 {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query fails, so the projection work throws inside the channel call.
            throw new IllegalStateException("calendar storage unavailable");
        }
    }

    @Test
    public void projectionFailureAnswersProjectionFailed() throws Exception {
        Robolectric.setupContentProvider(BrokenProvider.class, CalendarProvider2.AUTHORITY);
        grantCalendar();
        RecordingResult result = project(true, List.of(alarm("a", "早班", 1L, true, 0)));
        // The thrown exception's message becomes the error message under code projection_failed.
        assertEquals("projection_failed", result.code);
        assertEquals("calendar storage unavailable", result.message);
    }

    @Test
    public void capabilitiesReportCalendarOnlyWithReadAndWrite() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The calendar flag is false with read permission alone and true once write is also
        // granted.
        assertEquals(Map.of("supported", true, "platform", "android", "calendar", false),
                call("getCapabilities", null).value);
        grantCalendar();
        assertEquals(true, ((Map<?, ?>) call("getCapabilities", null).value).get("calendar"));
    }

    @Test
    public void openCalendarSettingsStartsTheAppDetailsScreenOrReportsItUnavailable() {
        RecordingResult opened = call("openCalendarSettings", null);
        assertEquals("success", opened.answer());
        assertNull(opened.value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.ralrabex.schedule", started.getDataString());

        // With activity checking on, a start intent that no activity resolves throws, and the
        // channel answers settings_unavailable.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("settings_unavailable", call("openCalendarSettings", null).code);
    }

    /** Answers the open permission dialog as the framework delivers its result. */
    private void answerPermissionDialog(int... results) {
        // Robolectric records the permission request as an activity started for result. The reply
        // echoes the requested names with one result per name, where 0 means granted and -1 means
        // denied, as in PackageManager.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
    }

    @Test
    public void permissionRequestIsAnsweredFromTheResultOnceAndOnlyOneAtATime() {
        RecordingResult first = call("requestCalendarPermission", null);
        // A second request while the dialog is open fails at once, and the first stays unanswered
        // until the dialog result arrives.
        assertEquals(4812, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("permission_in_progress", call("requestCalendarPermission", null).code);
        assertNull(first.answer());

        // One denied permission makes the whole answer false; both granted gives true.
        answerPermissionDialog(0, -1);
        assertEquals(false, first.value);
        // The answered dialog closes the request, so the next one opens the dialog again.
        RecordingResult second = call("requestCalendarPermission", null);
        assertNull(second.answer());
        answerPermissionDialog(0, 0);
        assertEquals(true, second.value);

        grantCalendar();
        // When both permissions are already held, the request answers true at once.
        assertEquals(true, call("requestCalendarPermission", null).value);
    }
}
