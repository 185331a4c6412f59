package app.util;

import android.content.SharedPreferences;

import app.calendar.ScheduleDay;
import app.calendar.ScheduleTimeline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;

/**
 * Reads the schedule timeline the app stores for the widgets, and turns a day into a grid cell.
 */
public final class AppUtils {
    /**
     * HomeWidgetPreferences key of the timeline JSON: {"weekEndDay", "restWeekdaysMask",
     * "showSecondShift", "days": [{"date": "yyyy-MM-dd", "lunar", "workday", "holiday",
     * "firstName", "firstTime", "firstColor", "firstMinutes", "secondName", "secondTime",
     * "secondColor", "secondMinutes", "hasRemark"}]}.
     */
    public static final String TIMELINE_KEY = "schedule_timeline_data";

    private AppUtils() {
    }

    /**
     * The stored timeline, or null when there is none or it is not valid JSON. Days without an ISO
     * date are skipped; absent texts become "" and absent minutes null.
     */
    public static ScheduleTimeline loadTimeline(SharedPreferences prefs) {
        String raw = prefs.getString(TIMELINE_KEY, "");
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(raw);
            LinkedHashMap<LocalDate, ScheduleDay> days = new LinkedHashMap<>();
            JSONArray entries = root.optJSONArray("days");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject day = entries.optJSONObject(i);
                if (day == null) {
                    continue;
                }
                LocalDate date;
                try {
                    date = LocalDate.parse(day.optString("date"));
                } catch (DateTimeParseException e) {
                    continue;
                }
                days.put(date, new ScheduleDay(date, text(day, "lunar"), day.optInt("workday"), day.optInt("holiday"),
                        text(day, "firstName"), text(day, "firstTime"), text(day, "firstColor"),
                        text(day, "secondName"), text(day, "secondTime"), text(day, "secondColor"),
                        minutes(day, "firstMinutes"), minutes(day, "secondMinutes"), day.optBoolean("hasRemark")));
            }
            return new ScheduleTimeline(root.optInt("weekEndDay", 7), root.optInt("restWeekdaysMask", 96),
                    root.optBoolean("showSecondShift", true), days);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key, "");
    }

    private static Integer minutes(JSONObject object, String key) {
        return object.isNull(key) ? null : Integer.valueOf(object.optInt(key));
    }

    /**
     * The grid cell of a day, in the keys the calendar widgets read.
     */
    public static JSONObject toJson(ScheduleDay day, LocalDate today) throws JSONException {
        return new JSONObject()
                .put("d", String.valueOf(day.date.getDayOfMonth()))
                .put("l", day.lunar)
                .put("t", day.date.equals(today) ? 1 : 0)
                .put("w", day.workday)
                .put("h", day.holiday)
                .put("r", day.hasRemark ? 1 : 0)
                .put("s1", day.firstName)
                .put("c1", day.firstColor)
                .put("s2", day.secondName)
                .put("c2", day.secondColor);
    }
}
