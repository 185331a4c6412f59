package app.bridge;

import app.calendar.ErrorReplyRunnable;
import app.calendar.ResultRunnable;
import app.imagepicker.ImageResizer;

import com.ralrabex.schedule.MainActivity;

import common.SuspendResultHolder;

import schedule.CalendarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mirrors the given alarms into the local calendar on the calendar-projection thread, then answers
 * on the main thread. Each alarm is a map with "id" (required, not blank), "title", "startMillis"
 * (required), "endMillis" (default: the start), "hasAlarm" (default true) and "reminderMinutes"
 * (default 0); an alarm without its required keys is skipped.
 */
public final class ProjectionTask implements Runnable {
    public final MainActivity activity;
    public final List alarms;
    public final boolean enabled;
    public final SuspendResultHolder result;

    public ProjectionTask(MainActivity activity, List alarms, boolean enabled, SuspendResultHolder result) {
        this.activity = activity;
        this.alarms = alarms;
        this.enabled = enabled;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            ArrayList<CalendarEvent> events = new ArrayList<>();
            for (Object alarm : alarms) {
                CalendarEvent event = toEvent(alarm);
                if (event != null) {
                    events.add(event);
                }
            }
            new ImageResizer(activity).syncCalendarEvents(events, enabled);
            activity.mainHandler.post(new ResultRunnable(result, 1));
        } catch (Throwable e) {
            activity.mainHandler.post(new ErrorReplyRunnable(result, e, 1));
        }
    }

    private static CalendarEvent toEvent(Object alarm) {
        if (!(alarm instanceof Map)) {
            return null;
        }
        Map map = (Map) alarm;
        Object id = map.get("id");
        Object start = map.get("startMillis");
        if (!(id instanceof String) || ((String) id).isBlank() || !(start instanceof Number)) {
            return null;
        }
        long startMillis = ((Number) start).longValue();
        Object end = map.get("endMillis");
        Object title = map.get("title");
        Object hasAlarm = map.get("hasAlarm");
        Object minutes = map.get("reminderMinutes");
        return new CalendarEvent((String) id, title instanceof String ? (String) title : "", startMillis,
                end instanceof Number ? ((Number) end).longValue() : startMillis,
                !(hasAlarm instanceof Boolean) || (Boolean) hasAlarm,
                minutes instanceof Number ? ((Number) minutes).intValue() : 0);
    }
}
