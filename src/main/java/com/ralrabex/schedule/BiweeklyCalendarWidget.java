/*
 * Renders a two-week calendar widget. onUpdate builds the day data from a schedule timeline loaded
 * from the HomeWidgetPreferences store, or from JSON saved under bc_data when no timeline loads.
 * Both sources end in one JSON shape, so a single rendering path reads either. That path picks a
 * palette from the saved theme color and style, colors the seven weekday headers by a rest-day
 * mask, and hands each of the 14 cells to renderDayCell. Cell views are found by names built from
 * row and column, so the layout needs ids such as bc_day_0_0 through bc_day_1_6.
 */
package com.ralrabex.schedule;

import util.NetLogger;

import app.util.AppUtils;

import app.calendar.CalendarWidgetPalette;
import app.calendar.ScheduleTimeline;

import render.WidgetRenderer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.view.View;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BiweeklyCalendarWidget extends AppWidgetProvider {
    /**
     * ISO weekday numbers, Monday 1 to Sunday 7, for each header column. Index i here and in the
     * label arrays below describe the same column, and the number selects the rest-mask bit for
     * that column.
     */
    public static final int[] ISO_DAY_NUMBERS_MON_FIRST = {1, 2, 3, 4, 5, 6, 7};
    public static final int[] ISO_DAY_NUMBERS_SUN_FIRST = {7, 1, 2, 3, 4, 5, 6};
    public static final String[] WEEK_LABELS_MON_FIRST = {"一", "二", "三", "四", "五", "六", "日"};
    public static final String[] WEEK_LABELS_SUN_FIRST = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Fills one cell from days[index], read through the keys d (date text), l (lunar text), t (1
     * for today), s1/s2 (shift names) and c1/c2 (their colors); missing keys read as empty or 0.
     * Row and column only build the view names, while index picks the data. An index at or past
     * the end of days blanks the cell instead.
     */
    public static void renderDayCell(Context context, RemoteViews remoteViews, int row, int column, JSONArray days, int index, int style, CalendarWidgetPalette palette, boolean showSecondShift) throws JSONException {
        int dayId = NetLogger.getViewId(context, "bc_day_" + row + '_' + column);
        int lunarId = NetLogger.getViewId(context, "bc_lunar_" + row + '_' + column);
        int shift1Id = NetLogger.getViewId(context, "bc_s1_" + row + '_' + column);
        int shift2Id = NetLogger.getViewId(context, "bc_s2_" + row + '_' + column);
        // If the layout has no day view for this row and column, the whole cell is left untouched,
        // including its lunar and shift views.
        if (dayId != 0) {
            int markersId = NetLogger.getViewId(context, "bc_markers_" + row + '_' + column);
            // Markers are cleared and hidden first, so a blanked cell past the end of days shows
            // none; for a real day, bindMarkers then gets the same id.
            if (markersId != 0) {
                remoteViews.setTextViewText(markersId, "");
                remoteViews.setViewVisibility(markersId, View.INVISIBLE);
            }
            if (index < days.length()) {
                JSONObject day = days.getJSONObject(index);
                String dayLabel = day.optString("d", "");
                String lunarLabel = day.optString("l", "");
                boolean isToday = day.optInt("t", 0) == 1;
                String shift1 = day.optString("s1", "");
                String shift1Color = day.optString("c1", "");
                String shift2 = day.optString("s2", "");
                String shift2Color = day.optString("c2", "");
                // A cell counts as having a shift if s1 is set, or if s2 is set while the second
                // shift is shown; with the second shift hidden, s2 alone does not count. This flag
                // only drives the style 3 muting below.
                boolean hasShift = shift1.length() > 0;
                if (!hasShift && showSecondShift) {
                    if (shift2.length() > 0) {
                        hasShift = true;
                    } else {
                        hasShift = false;
                    }
                }
                // Two shift lines leave less room, so the text shrinks. The marker size scales 9
                // by the same ratio: 9 × 16 / 18.5 ≈ 7.78 with the second shift, and exactly 9
                // without it.
                float daySize = showSecondShift ? 16.0f : 18.5f;
                float lunarSize = showSecondShift ? 8.0f : 9.0f;
                float markerSize = (9.0f * daySize) / 18.5f;
                WidgetRenderer.bindMarkers(remoteViews, markersId, day, markerSize, style);
                // Size unit 2 is TypedValue.COMPLEX_UNIT_SP, so all text sizes in this class are
                // scale-independent pixels.
                remoteViews.setTextViewTextSize(dayId, 2, daySize);
                // Today's date number is replaced by a one-character today mark, and that mark is
                // also what the empty-label check in the color choice below sees.
                if (isToday) {
                    dayLabel = "今";
                }
                remoteViews.setTextViewText(dayId, dayLabel);
                WidgetRenderer.renderDayBackground(remoteViews, dayId, isToday, style, palette);
                // style 3 mutes days without any shift
                int dayColor = isToday ? palette.todayText : dayLabel.length() == 0 ? 0 : (style == 3 && !hasShift) ? palette.mutedPrimary : palette.primary;
                // An empty day label gets color 0, which is fully transparent. Today always uses
                // the today text color, whatever the style.
                remoteViews.setTextColor(dayId, dayColor);
                remoteViews.setTextViewTextSize(lunarId, 2, lunarSize);
                // A lunar label of two or more characters is stacked as its first two characters
                // on two lines, so "AB" and "ABC" both show A above B; a shorter label is shown as
                // is.
                remoteViews.setTextViewText(lunarId, lunarLabel.length() >= 2 ? lunarLabel.charAt(0) + "\n" + lunarLabel.charAt(1) : lunarLabel);
                if (isToday) {
                    // Today's lunar text is the palette accent at alpha 209 of 255, about 82%
                    // opaque, with the accent's own red, green and blue kept.
                    remoteViews.setTextColor(lunarId, Color.argb(209, Color.red(palette.accent), Color.green(palette.accent), Color.blue(palette.accent)));
                } else {
                    remoteViews.setTextColor(lunarId, (style == 3 && !hasShift) ? palette.mutedSecondary : palette.secondary);
                }
                // The first shift shows only when s1 is non-empty; its color comes from c1, and
                // gray #888888 is used when c1 cannot be parsed or is empty.
                if (shift1.length() > 0) {
                    remoteViews.setViewVisibility(shift1Id, View.VISIBLE);
                    remoteViews.setTextViewText(shift1Id, shift1);
                    remoteViews.setTextViewTextSize(shift1Id, 2, 12.0f);
                    NetLogger.applyTextColor(remoteViews, shift1Id, NetLogger.parseColor(shift1Color, "#888888"));
                } else {
                    remoteViews.setViewVisibility(shift1Id, View.GONE);
                }
                // The second shift line shows only when it is enabled and s2 is non-empty; every
                // other case falls through and hides it.
                if (showSecondShift) {
                    if (shift2.length() > 0) {
                        remoteViews.setViewVisibility(shift2Id, View.VISIBLE);
                        remoteViews.setTextViewText(shift2Id, shift2);
                        remoteViews.setTextViewTextSize(shift2Id, 2, 12.0f);
                        NetLogger.applyTextColor(remoteViews, shift2Id, NetLogger.parseColor(shift2Color, "#888888"));
                        return;
                    }
                }
                remoteViews.setViewVisibility(shift2Id, View.GONE);
                return;
            }
            // A blank cell has its text cleared and its background resource set to 0, which
            // removes any background. Both shift views are hidden, but the lunar view stays
            // visible with empty text.
            remoteViews.setTextViewText(dayId, "");
            remoteViews.setInt(dayId, "setBackgroundResource", 0);
            remoteViews.setTextViewText(lunarId, "");
            remoteViews.setTextViewText(shift1Id, "");
            remoteViews.setTextViewText(shift2Id, "");
            remoteViews.setViewVisibility(shift1Id, View.GONE);
            remoteViews.setViewVisibility(shift2Id, View.GONE);
        }
    }

    /**
     * Renders every requested widget id with the same stored data. Each id gets its own freshly
     * built RemoteViews and its own updateAppWidget call.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            for (int appWidgetId : appWidgetIds) {
                // Preferences are read again for each id inside the loop, but the keys are the
                // same, so every widget shows the same calendar.
                SharedPreferences sharedPreferences = context.getSharedPreferences("HomeWidgetPreferences", 0);
                String string = sharedPreferences.getString("bc_data", "");
                if (string == null) {
                    string = "";
                }
                JSONObject calendarData = null;
                // A loaded timeline takes priority: when it is non-null, the bc_data string is
                // ignored.
                ScheduleTimeline timeline = AppUtils.loadTimeline(sharedPreferences);
                if (timeline != null) {
                    LocalDate today = LocalDate.now();
                    // For a Wednesday (ISO 3) with weekEndDay 7, the week starts 3 − 1 = 2 days
                    // back, on Monday. With any other weekEndDay it starts 3 % 7 = 3 days back, on
                    // Sunday, and a Sunday (7 % 7 = 0) starts its own week.
                    int weekEndDay = timeline.weekEndDay;
                    // first day of the current week: Monday when weeks end on Sunday, else Sunday
                    LocalDate weekStart = today.minusDays(weekEndDay == 7 ? today.getDayOfWeek().getValue() - 1L : today.getDayOfWeek().getValue() % 7);
                    JSONArray dayArray = new JSONArray();
                    // Fourteen days fill the two rows of seven cells, which later read index row ×
                    // 7 + column.
                    for (int i = 0; i < 14; i++) {
                        LocalDate date = weekStart.plusDays(i);
                        dayArray.put(AppUtils.toJson(timeline.getDay(date), today));
                    }
                    // The month label is today's month number plus a month suffix, even when the
                    // 14 days cross into the next month.
                    calendarData = new JSONObject().put("month", today.getMonthValue() + "月").put("weekEndDay", weekEndDay).put("restWeekdaysMask", timeline.restWeekdaysMask).put("showSecondShift", timeline.showSecondShift).put("days", dayArray);
                }
                // getString can return null only if null was stored; both this null check and
                // parseColor fall back to the same default color.
                String themeColor = sharedPreferences.getString("theme_color", "#E97A2E");
                if (themeColor == null) {
                    themeColor = "#E97A2E";
                }
                int themeColorValue = NetLogger.parseColor(themeColor, "#E97A2E");
                int styleId = WidgetRenderer.readStyle(context, "biweekly_calendar_widget_style");
                CalendarWidgetPalette palette = WidgetRenderer.buildPalette(styleId, themeColorValue);
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_biweekly_calendar);
                remoteViews.setInt(R.id.widget_root, "setBackgroundResource", palette.backgroundRes);
                // Rendering runs when either source is present; otherwise only the month text is
                // cleared, and the widget keeps its background and click binding.
                if (string.length() != 0 || calendarData != null) {
                    try {
                        JSONObject json = calendarData != null ? calendarData : new JSONObject(string);
                        String month = json.optString("month", "");
                        // These defaults apply to bc_data JSON that lacks the keys. Mask 96 = 32 +
                        // 64 sets bits 5 and 6, which under the rule below mark ISO weekdays 6 and
                        // 7, Saturday and Sunday, as rest days.
                        int weekEndDay = json.optInt("weekEndDay", 7);
                        boolean showSecondShift = json.optBoolean("showSecondShift", true);
                        int restWeekdaysMask = json.optInt("restWeekdaysMask", 96);
                        // A missing days array throws here, before the month text is set, so the
                        // widget is then sent with only its background and click binding.
                        JSONArray days = json.getJSONArray("days");
                        remoteViews.setTextViewText(R.id.bc_month, month);
                        remoteViews.setTextColor(R.id.bc_month, palette.watermark);
                        String[] labels = weekEndDay == 7 ? WEEK_LABELS_MON_FIRST : WEEK_LABELS_SUN_FIRST;
                        int[] dayNumbers = weekEndDay == 7 ? ISO_DAY_NUMBERS_MON_FIRST : ISO_DAY_NUMBERS_SUN_FIRST;
                        int i = 0;
                        while (i < 7) {
                            // Header views bc_wh_0 to bc_wh_6 are looked up by name; an id of 0
                            // means the layout lacks that header, and it is skipped.
                            int identifier = context.getResources().getIdentifier("bc_wh_" + i, "id", context.getPackageName());
                            if (identifier != 0) {
                                remoteViews.setTextViewText(identifier, labels[i]);
                                // bit (n - 1) of the mask marks ISO weekday n as a rest day
                                remoteViews.setTextColor(identifier, (restWeekdaysMask & (1 << (dayNumbers[i] + (-1)))) != 0 ? palette.accent : palette.primary);
                            }
                            i++;
                        }
                        // Cell row 1, column 3 reads days index 10; with fewer days than the
                        // cell's index, renderDayCell blanks it.
                        for (int row = 0; row < 2; row++) {
                            for (int column = 0; column < 7; column++) {
                                renderDayCell(context, remoteViews, row, column, days, (row * 7) + column, styleId, palette, showSecondShift);
                            }
                        }
                    } catch (Throwable ignored) {
                        // unreadable data leaves the cells rendered so far
                    }
                    // The click binding and the update run even after a parse failure, so the
                    // widget always receives its partial views.
                    NetLogger.bindClickIntents(context, remoteViews, R.id.widget_root);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                } else {
                    remoteViews.setTextViewText(R.id.bc_month, "");
                    NetLogger.bindClickIntents(context, remoteViews, R.id.widget_root);
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        } catch (Throwable t) {
            // Any throwable, including a JSONException from the put calls above, is rethrown
            // unchanged but unchecked, and it stops the loop for the remaining ids.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original throwable
        // propagates as is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
