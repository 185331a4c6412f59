/*
 * Renders a home-screen widget that shows the shift schedule for today and the next two days. For
 * each widget id, onUpdate reads the theme colour, the widget style and the timeline from shared
 * preferences. It then picks a ShiftPalette for that style and colours the three day rows. Finally
 * it fills each row with two entries, one entry or a rest view, depending on which shift names are
 * non-empty. The static helpers find view ids by building names such as "widget_day1_duo2_time"
 * and passing them to getViewId, which looks them up in dayViewIds.
 */
package com.ralrabex.schedule;

import kotlin.ranges.RangesKt;

import util.NetLogger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import kotlin.collections.MapsKt;

import app.util.AppUtils;

import app.calendar.ShiftPalette;
import app.calendar.DayOfWeekOrdinals;
import app.calendar.ScheduleDay;
import app.calendar.ScheduleTimeline;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;
import android.view.View;

import kotlin.collections.CollectionsKt;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;

/**
 * All rendering happens in onUpdate. The helper methods are static and keep no state between
 * updates apart from the id map.
 */
public final class ThreeDayShiftWidget extends AppWidgetProvider {
    // View ids of the three day rows, looked up by name so the rows can be filled in a loop
    public static final Object dayViewIds;

    static {
        // Built once when the class loads, with the same eighteen suffixes for each row, giving 54
        // entries. A name built from row 0, 1 or 2 plus one of those suffixes therefore always
        // resolves. The field is typed Object, so getViewId casts it back to Map.
        dayViewIds = MapsKt.mapOf(new Pair[]{new Pair("widget_day0", Integer.valueOf(R.id.widget_day0)), new Pair("widget_day0_rel", Integer.valueOf(R.id.widget_day0_rel)), new Pair("widget_day0_md", Integer.valueOf(R.id.widget_day0_md)), new Pair("widget_day0_single", Integer.valueOf(R.id.widget_day0_single)), new Pair("widget_day0_duo", Integer.valueOf(R.id.widget_day0_duo)), new Pair("widget_day0_rest", Integer.valueOf(R.id.widget_day0_rest)), new Pair("widget_day0_name", Integer.valueOf(R.id.widget_day0_name)), new Pair("widget_day0_indicator", Integer.valueOf(R.id.widget_day0_indicator)), new Pair("widget_day0_duo1_dot", Integer.valueOf(R.id.widget_day0_duo1_dot)), new Pair("widget_day0_duo1_name", Integer.valueOf(R.id.widget_day0_duo1_name)), new Pair("widget_day0_duo1_duration", Integer.valueOf(R.id.widget_day0_duo1_duration)), new Pair("widget_day0_duo1_time", Integer.valueOf(R.id.widget_day0_duo1_time)), new Pair("widget_day0_duo2_dot", Integer.valueOf(R.id.widget_day0_duo2_dot)), new Pair("widget_day0_duo2_name", Integer.valueOf(R.id.widget_day0_duo2_name)), new Pair("widget_day0_duo2_duration", Integer.valueOf(R.id.widget_day0_duo2_duration)), new Pair("widget_day0_duo2_time", Integer.valueOf(R.id.widget_day0_duo2_time)), new Pair("widget_day0_duration", Integer.valueOf(R.id.widget_day0_duration)), new Pair("widget_day0_time", Integer.valueOf(R.id.widget_day0_time)), new Pair("widget_day1", Integer.valueOf(R.id.widget_day1)), new Pair("widget_day1_rel", Integer.valueOf(R.id.widget_day1_rel)), new Pair("widget_day1_md", Integer.valueOf(R.id.widget_day1_md)), new Pair("widget_day1_single", Integer.valueOf(R.id.widget_day1_single)), new Pair("widget_day1_duo", Integer.valueOf(R.id.widget_day1_duo)), new Pair("widget_day1_rest", Integer.valueOf(R.id.widget_day1_rest)), new Pair("widget_day1_name", Integer.valueOf(R.id.widget_day1_name)), new Pair("widget_day1_indicator", Integer.valueOf(R.id.widget_day1_indicator)), new Pair("widget_day1_duo1_dot", Integer.valueOf(R.id.widget_day1_duo1_dot)), new Pair("widget_day1_duo1_name", Integer.valueOf(R.id.widget_day1_duo1_name)), new Pair("widget_day1_duo1_duration", Integer.valueOf(R.id.widget_day1_duo1_duration)), new Pair("widget_day1_duo1_time", Integer.valueOf(R.id.widget_day1_duo1_time)), new Pair("widget_day1_duo2_dot", Integer.valueOf(R.id.widget_day1_duo2_dot)), new Pair("widget_day1_duo2_name", Integer.valueOf(R.id.widget_day1_duo2_name)), new Pair("widget_day1_duo2_duration", Integer.valueOf(R.id.widget_day1_duo2_duration)), new Pair("widget_day1_duo2_time", Integer.valueOf(R.id.widget_day1_duo2_time)), new Pair("widget_day1_duration", Integer.valueOf(R.id.widget_day1_duration)), new Pair("widget_day1_time", Integer.valueOf(R.id.widget_day1_time)), new Pair("widget_day2", Integer.valueOf(R.id.widget_day2)), new Pair("widget_day2_rel", Integer.valueOf(R.id.widget_day2_rel)), new Pair("widget_day2_md", Integer.valueOf(R.id.widget_day2_md)), new Pair("widget_day2_single", Integer.valueOf(R.id.widget_day2_single)), new Pair("widget_day2_duo", Integer.valueOf(R.id.widget_day2_duo)), new Pair("widget_day2_rest", Integer.valueOf(R.id.widget_day2_rest)), new Pair("widget_day2_name", Integer.valueOf(R.id.widget_day2_name)), new Pair("widget_day2_indicator", Integer.valueOf(R.id.widget_day2_indicator)), new Pair("widget_day2_duo1_dot", Integer.valueOf(R.id.widget_day2_duo1_dot)), new Pair("widget_day2_duo1_name", Integer.valueOf(R.id.widget_day2_duo1_name)), new Pair("widget_day2_duo1_duration", Integer.valueOf(R.id.widget_day2_duo1_duration)), new Pair("widget_day2_duo1_time", Integer.valueOf(R.id.widget_day2_duo1_time)), new Pair("widget_day2_duo2_dot", Integer.valueOf(R.id.widget_day2_duo2_dot)), new Pair("widget_day2_duo2_name", Integer.valueOf(R.id.widget_day2_duo2_name)), new Pair("widget_day2_duo2_duration", Integer.valueOf(R.id.widget_day2_duo2_duration)), new Pair("widget_day2_duo2_time", Integer.valueOf(R.id.widget_day2_duo2_time)), new Pair("widget_day2_duration", Integer.valueOf(R.id.widget_day2_duration)), new Pair("widget_day2_time", Integer.valueOf(R.id.widget_day2_time))});
    }

    /**
     * Fills the time and duration views of one half of a two-entry row. For example, day 1 and
     * slot 2 give the prefix "widget_day1_duo2" and the keys "widget_day1_duo2_time" and
     * "widget_day1_duo2_duration". Only days 0 to 2 and slots 1 and 2 exist in the map.
     */
    public static void setDuoEntry(RemoteViews remoteViews, int day, int slot, String time, Integer durationMinutes) {
        String prefix = "widget_day" + day + "_duo" + slot;
        setTextOrHide(remoteViews, getViewId(prefix + "_time"), time);
        setTextOrHide(remoteViews, getViewId(prefix + "_duration"), formatDuration(durationMinutes));
    }

    /**
     * Same as setDuoEntry, but for the row-level time and duration views used when a day has a
     * single entry. Passing "" and null hides both views, and onUpdate relies on this to clear the
     * single layout in the other two cases.
     */
    public static void setSingleEntry(RemoteViews remoteViews, int day, String time, Integer durationMinutes) {
        String prefix = "widget_day" + day;
        setTextOrHide(remoteViews, getViewId(prefix + "_time"), time);
        setTextOrHide(remoteViews, getViewId(prefix + "_duration"), formatDuration(durationMinutes));
    }

    /**
     * A schedule time such as "08:00-12:00 / 14:00-18:00" is shown on two lines because " / "
     * becomes a newline. The view is hidden only when the original text is empty. The text is
     * dereferenced directly, so callers must pass a non-null string.
     */
    public static void setTextOrHide(RemoteViews remoteViews, int viewId, String text) {
        remoteViews.setTextViewText(viewId, text.replace(" / ", "\n"));
        remoteViews.setViewVisibility(viewId, text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Splits minutes into hours and remainder. For example, 120 gives 2 and 0, which yields "2小时".
     * 45 gives 0 and 45, which yields "45分钟". 90 gives 1 and 30, which yields "1时30分". Null, zero
     * and negative values return "", which makes setTextOrHide hide the duration view.
     */
    public static String formatDuration(Integer totalMinutes) {
        if (totalMinutes != null && totalMinutes.intValue() > 0) {
            int hours = totalMinutes.intValue() / 60;
            int minutes = totalMinutes.intValue() % 60;
            if (minutes == 0) {
                return hours + "小时";
            }
            if (hours == 0) {
                return minutes + "分钟";
            }
            return hours + "时" + minutes + "分";
        }
        return "";
    }

    /**
     * Kotlin's getValue throws NoSuchElementException for a name that is not in dayViewIds, so a
     * mistyped suffix fails at render time rather than returning a default id.
     */
    public static int getViewId(String name) {
        return ((Number) MapsKt.getValue((Map) dayViewIds, name)).intValue();
    }

    /**
     * An empty per-entry colour means "not set" and returns the already parsed theme colour
     * without any parsing. A non-empty but unparsable value falls back first to the theme hex
     * string, then to the fixed "#E97A2E". Because of this chain, a bad stored colour never stops
     * the widget from rendering.
     */
    public static int parseColorOrDefault(int fallbackColor, String colorHex, String themeColorHex) {
        if (colorHex.length() <= 0) {
            return fallbackColor;
        }
        try {
            return Color.parseColor(colorHex);
        } catch (Throwable unused) {
            try {
                return Color.parseColor(themeColorHex);
            } catch (Throwable unused2) {
                return Color.parseColor("#E97A2E");
            }
        }
    }

    /**
     * Rebuilds the whole RemoteViews for every id on each call, so nothing from a previous render
     * carries over. Every visibility, text and colour must therefore be set explicitly in each
     * branch below.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i : appWidgetIds) {
            SharedPreferences prefs = NetLogger.getPreferences(context);
            ScheduleTimeline timeline = AppUtils.loadTimeline(prefs);
            String themeColorHex = prefs.getString("theme_color", "#E97A2E");
            if (themeColorHex == null) {
                themeColorHex = "#E97A2E";
            }
            int themeColor = NetLogger.parseColor(themeColorHex, "#E97A2E");
            // Clamps the stored style to 0 to 4. An out-of-range value such as 7 becomes 4 and -1
            // becomes 0, so exactly one palette branch below applies.
            int style = RangesKt.coerceIn(prefs.getInt("three_day_shift_widget_style", 0), 0, 4);
            String packageName = context.getPackageName();
            RemoteViews remoteViews = new RemoteViews(packageName, 2131428569);
            // Backgrounds and text colours for each widget style
            ShiftPalette shiftPalette = style == 1 ? new ShiftPalette(2131165384, 2131165390, 2131165394, -3747342, -5717761, -1631137294, -525825, -3747342, -1715023374) : style == 2 ? new ShiftPalette(2131165382, 2131165388, 2131165395, -9016738, -2474737, -5860471, -13291734, -9016738, -5860471) : style == 3 ? new ShiftPalette(2131165385, android.R.color.transparent, android.R.color.transparent, -12102553, themeColor, -6774093, -14670027, -10063739, -6774093) : style == 4 ? new ShiftPalette(2131165349, android.R.color.transparent, android.R.color.transparent, -1728053248, themeColor, 1845493760, -436207616, -1728053248, 1845493760) : new ShiftPalette(2131165383, 2131165389, 2131165395, -9020848, themeColor, -5860471, -13294819, -9020848, -5860471);
            remoteViews.setInt(2131231438, "setBackgroundResource", shiftPalette.background);
            remoteViews.setTextColor(2131231502, shiftPalette.timeColor);
            // Applies palette colours to every text view of rows 0 to 2 before any content is
            // filled in. Row 0 gets todayRowBackground and the other rows get rowBackground. The
            // indicator background resource depends on whether the style is 3.
            int row = 0;
            while (row < 3) {
                remoteViews.setTextColor(getViewId("widget_day" + row + "_rel"), shiftPalette.relColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_md"), shiftPalette.mdColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_name"), shiftPalette.nameColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_duo1_name"), shiftPalette.nameColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_duo2_name"), shiftPalette.nameColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_duo1_time"), shiftPalette.timeColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_duo2_time"), shiftPalette.timeColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_rest"), shiftPalette.restColor);
                remoteViews.setTextColor(getViewId("widget_day" + row + "_time"), shiftPalette.timeColor);
                // The empty suffix covers the single-entry duration view. The "_duo1" and "_duo2"
                // suffixes cover the two halves of a two-entry row.
                Iterator it = CollectionsKt.listOf(new String[]{"", "_duo1", "_duo2"}).iterator();
                while (it.hasNext()) {
                    remoteViews.setTextColor(getViewId("widget_day" + row + ((String) it.next()) + "_duration"), shiftPalette.timeColor);
                }
                remoteViews.setInt(getViewId("widget_day" + row), "setBackgroundResource", row == 0 ? shiftPalette.todayRowBackground : shiftPalette.rowBackground);
                remoteViews.setInt(getViewId("widget_day" + row + "_indicator"), "setBackgroundResource", style == 3 ? 2131165392 : 2131165387);
                row++;
            }
            remoteViews.setTextColor(R.id.widget_day0_rel, shiftPalette.todayRelColor);
            // Two extra views exist only in style 2, and the first is tinted with the theme
            // colour. RemoteViews.setColorStateList needs API 31, so older versions set a flat
            // background colour instead, which replaces the drawable's tint with a solid fill.
            if (style == 2) {
                remoteViews.setViewVisibility(2131231500, View.VISIBLE);
                remoteViews.setViewVisibility(2131231501, View.VISIBLE);
                remoteViews.setInt(2131231500, "setBackgroundResource", 2131165386);
                if (Build.VERSION.SDK_INT >= 31) {
                    remoteViews.setColorStateList(2131231500, "setBackgroundTintList", ColorStateList.valueOf(themeColor));
                } else {
                    remoteViews.setInt(2131231500, "setBackgroundColor", themeColor);
                }
            } else {
                remoteViews.setViewVisibility(2131231500, View.GONE);
                remoteViews.setViewVisibility(2131231501, View.GONE);
            }
            // Uses the device's current local date. Row 0 is today, row 1 tomorrow and row 2 the
            // day after.
            LocalDate now = LocalDate.now();
            boolean hasEntries = false;
            for (int dayIndex = 0; dayIndex < 3; dayIndex++) {
                // Without a stored timeline, each row gets an empty ScheduleDay for its date. Its
                // names are then read as empty strings, so such a row takes the rest branch.
                ScheduleDay day = timeline != null ? timeline.getDay(now.plusDays(dayIndex)) : new ScheduleDay(now.plusDays(dayIndex));
                Integer secondDuration = day.secondMinutes;
                String secondTime = day.secondTime;
                Integer firstDuration = day.firstMinutes;
                String firstTime = day.firstTime;
                String secondName = day.secondName;
                String firstName = day.firstName;
                // hasEntries becomes true if any of the three days has a first or second name. It
                // later decides which of two views is visible at the bottom of the method.
                if (firstName.length() > 0 || secondName.length() > 0) {
                    hasEntries = true;
                }
                // Maps the row index to the labels for today, tomorrow and the day after tomorrow.
                // The variable is reused just below for the weekday label.
                String label = dayIndex != 0 ? dayIndex != 1 ? "后天" : "明天" : "今天";
                remoteViews.setTextViewText(getViewId("widget_day" + dayIndex + "_rel"), label);
                remoteViews.setTextColor(getViewId("widget_day" + dayIndex + "_rel"), dayIndex == 0 ? shiftPalette.todayRelColor : shiftPalette.relColor);
                LocalDate date = day.date;
                String secondColor = day.secondColor;
                String firstColor = day.firstColor;
                DayOfWeek dayOfWeek = date.getDayOfWeek();
                // Translates the DayOfWeek through DayOfWeekOrdinals.dayOfWeekMap into cases 1 to
                // 7, each giving a weekday label. Any other result, including a null day, throws
                // and aborts the update.
                switch (dayOfWeek == null ? -1 : DayOfWeekOrdinals.dayOfWeekMap[dayOfWeek.ordinal()]) {
                    case 1:
                        label = "周一";
                        break;
                    case 2:
                        label = "周二";
                        break;
                    case 3:
                        label = "周三";
                        break;
                    case 4:
                        label = "周四";
                        break;
                    case 5:
                        label = "周五";
                        break;
                    case 6:
                        label = "周六";
                        break;
                    case 7:
                        label = "周日";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                // Month and day are not zero-padded. For example, March 5 that is a Wednesday
                // shows as "3/5 周三".
                String dateText = date.getMonthValue() + "/" + date.getDayOfMonth() + " " + label;
                remoteViews.setTextViewText(getViewId("widget_day" + dayIndex + "_md"), dateText);
                boolean hasFirst = firstName.length() > 0;
                boolean hasSecond = secondName.length() > 0;
                int singleViewId = getViewId("widget_day" + dayIndex + "_single");
                int duoViewId = getViewId("widget_day" + dayIndex + "_duo");
                int restViewId = getViewId("widget_day" + dayIndex + "_rest");
                // Both names set: only the duo layout is shown. Each half gets its own name, a dot
                // coloured from that entry's colour and its own time and duration. The
                // single-entry views are then cleared with "" and null.
                if (hasFirst && hasSecond) {
                    remoteViews.setViewVisibility(singleViewId, View.GONE);
                    remoteViews.setViewVisibility(duoViewId, View.VISIBLE);
                    remoteViews.setViewVisibility(restViewId, View.GONE);
                    remoteViews.setTextViewText(getViewId("widget_day" + dayIndex + "_duo1_name"), firstName);
                    remoteViews.setTextViewText(getViewId("widget_day" + dayIndex + "_duo2_name"), secondName);
                    int firstDotId = getViewId("widget_day" + dayIndex + "_duo1_dot");
                    int firstDotColor = parseColorOrDefault(themeColor, firstColor, themeColorHex);
                    if (Build.VERSION.SDK_INT >= 31) {
                        remoteViews.setColorStateList(firstDotId, "setBackgroundTintList", ColorStateList.valueOf(firstDotColor));
                    } else {
                        remoteViews.setInt(firstDotId, "setBackgroundColor", firstDotColor);
                    }
                    int secondDotId = getViewId("widget_day" + dayIndex + "_duo2_dot");
                    int secondDotColor = parseColorOrDefault(themeColor, secondColor, themeColorHex);
                    if (Build.VERSION.SDK_INT >= 31) {
                        remoteViews.setColorStateList(secondDotId, "setBackgroundTintList", ColorStateList.valueOf(secondDotColor));
                    } else {
                        remoteViews.setInt(secondDotId, "setBackgroundColor", secondDotColor);
                    }
                    setDuoEntry(remoteViews, dayIndex, 1, firstTime, firstDuration);
                    setDuoEntry(remoteViews, dayIndex, 2, secondTime, secondDuration);
                    setSingleEntry(remoteViews, dayIndex, "", null);
                } else if (!hasFirst && !hasSecond) {
                    remoteViews.setViewVisibility(singleViewId, View.GONE);
                    remoteViews.setViewVisibility(duoViewId, View.GONE);
                    remoteViews.setViewVisibility(restViewId, View.VISIBLE);
                    setSingleEntry(remoteViews, dayIndex, "", null);
                } else {
                    if (!hasFirst) {
                        firstName = secondName;
                    }
                    if (!hasFirst) {
                        firstTime = secondTime;
                    }
                    if (!hasFirst) {
                        firstColor = secondColor;
                    }
                    remoteViews.setViewVisibility(singleViewId, View.VISIBLE);
                    remoteViews.setViewVisibility(duoViewId, View.GONE);
                    remoteViews.setViewVisibility(restViewId, View.GONE);
                    remoteViews.setTextViewText(getViewId("widget_day" + dayIndex + "_name"), firstName);
                    int indicatorId = getViewId("widget_day" + dayIndex + "_indicator");
                    int indicatorColor = parseColorOrDefault(themeColor, firstColor, themeColorHex);
                    if (Build.VERSION.SDK_INT >= 31) {
                        remoteViews.setColorStateList(indicatorId, "setBackgroundTintList", ColorStateList.valueOf(indicatorColor));
                    } else {
                        remoteViews.setInt(indicatorId, "setBackgroundColor", indicatorColor);
                    }
                    // The duration passed on is taken from the same entry as the name. If the
                    // first entry exists, its minutes replace secondDuration. Otherwise
                    // secondDuration already holds the second entry's minutes.
                    if (hasFirst) {
                        secondDuration = firstDuration;
                    }
                    setSingleEntry(remoteViews, dayIndex, firstTime, secondDuration);
                }
            }
            // Exactly one of the two views is visible: the first when any day has entries, the
            // second when none do.
            remoteViews.setViewVisibility(2131231494, hasEntries ? View.VISIBLE : View.GONE);
            remoteViews.setViewVisibility(2131231502, hasEntries ? View.GONE : View.VISIBLE);
            // Hands the root view, the style-2 view, the view shown when entries exist, the three
            // day rows and the view shown when there are none to NetLogger.bindClickIntents. This
            // happens before the views are pushed to the widget id.
            NetLogger.bindClickIntents(context, remoteViews, 2131231438, 2131231500, 2131231494, R.id.widget_day0, R.id.widget_day1, R.id.widget_day2, 2131231502);
            appWidgetManager.updateAppWidget(i, remoteViews);
        }
    }
}
