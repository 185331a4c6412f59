/*
 * Fills every home-screen widget instance with today's shift display. It reads today's entry from
 * the stored timeline and falls back field by field to cached preference strings. It then picks
 * one of five palettes from a stored style index and writes text, colors and visibility into one
 * RemoteViews per widget. The date string, split on hyphens, gives a month-day label and a weekday
 * badge, and the shift names decide whether one row, two rows or a no-shift message appear.
 * Preferences and timeline are reread for each widget id, so all instances show the same content.
 */
package com.ralrabex.schedule;

import kotlin.ranges.RangesKt;

import util.NetLogger;

import app.util.AppUtils;

import app.calendar.ScheduleDay;
import app.calendar.ScheduleTimeline;
import app.calendar.ShiftRowPalette;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;


import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

public final class TodayShiftWidget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ShiftRowPalette shiftRowPalette;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // Each id gets its own freshly built RemoteViews; an empty id array loads nothing and
        // updates nothing.
        for (int widgetId : appWidgetIds) {
            SharedPreferences prefs = NetLogger.getPreferences(context);
            // Prefer today's timeline entry, falling back to the values cached in preferences.
            ScheduleTimeline widgetTimeline = AppUtils.loadTimeline(prefs);
            // A null timeline, or no entry for the current date, leaves the snapshot null and
            // sends every field below to the preference cache.
            ScheduleDay todaySnapshot = widgetTimeline == null ? null : widgetTimeline.getDay(LocalDate.now());
            LocalDate todayDate = todaySnapshot == null ? null : todaySnapshot.date;
            String date = todayDate == null ? prefs.getString("date", "") : todayDate.toString();
            if (date == null) {
                date = "";
            }
            // Each field falls back on its own. A snapshot with a null first name still takes the
            // cached first_shift_name while keeping its other values. A null from preferences
            // becomes an empty string, so the later length checks never meet null.
            String firstName = todaySnapshot == null || todaySnapshot.firstName == null ? prefs.getString("first_shift_name", "") : todaySnapshot.firstName;
            if (firstName == null) {
                firstName = "";
            }
            String firstTime = todaySnapshot == null || todaySnapshot.firstTime == null ? prefs.getString("first_shift_time", "") : todaySnapshot.firstTime;
            if (firstTime == null) {
                firstTime = "";
            }
            String firstColor = todaySnapshot == null || todaySnapshot.firstColor == null ? prefs.getString("first_shift_color", "") : todaySnapshot.firstColor;
            if (firstColor == null) {
                firstColor = "";
            }
            String secondName = todaySnapshot == null || todaySnapshot.secondName == null ? prefs.getString("second_shift_name", "") : todaySnapshot.secondName;
            if (secondName == null) {
                secondName = "";
            }
            String secondTime = todaySnapshot == null || todaySnapshot.secondTime == null ? prefs.getString("second_shift_time", "") : todaySnapshot.secondTime;
            if (secondTime == null) {
                secondTime = "";
            }
            String secondColor = todaySnapshot == null || todaySnapshot.secondColor == null ? prefs.getString("second_shift_color", "") : todaySnapshot.secondColor;
            if (secondColor == null) {
                secondColor = "";
            }
            // With a snapshot, the flag comes from the names. Without one, the cached has_shift
            // flag is used even when the cached names disagree, and the display test further down
            // settles that case.
            boolean hasShift = todaySnapshot == null ? prefs.getBoolean("has_shift", false) : firstName.length() > 0 || secondName.length() > 0;
            String themeColorValue = prefs.getString("theme_color", "#E97A2E");
            String themeColorValue2 = themeColorValue == null ? "#E97A2E" : themeColorValue;
            // A missing preference and a stored null both become the default hex before parsing,
            // and the same hex goes to the color helper as its second argument.
            int themeColor = NetLogger.parseColor(themeColorValue2, "#E97A2E");
            // Clamping keeps any stored value inside the five handled styles: a stored 7 becomes 4
            // and draws the holo palette, and a stored -1 becomes 0 and lands in the glass-card
            // branch.
            int style = RangesKt.coerceIn(prefs.getInt("today_shift_widget_style", 0), 0, 4);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.today_shift_widget_v2);
            if (style != 1) {
                if (style == 2) {
                    shiftRowPalette = new ShiftRowPalette(R.drawable.widget_bg_today_midnight, R.drawable.widget_glass_scene_midnight, -1, -13291734, -9016738, -1);
                } else if (style == 3) {
                    shiftRowPalette = new ShiftRowPalette(R.drawable.widget_bg_today_quiet, android.R.color.transparent, -14670027, -14670027, -10063739, themeColor);
                } else if (style != 4) {
                    // Because style was clamped to 0..4 and 1 to 3 are handled above, this branch
                    // runs only for style 0.
                    shiftRowPalette = new ShiftRowPalette(R.drawable.widget_bg_today_glass_card, R.drawable.widget_glass_scene, -12048352, -13294819, -9020848, themeColor);
                } else {
                    shiftRowPalette = new ShiftRowPalette(R.drawable.widget_bg_today_holo, android.R.color.transparent, -436207616, -436207616, -1728053248, themeColor);
                }
            } else {
                shiftRowPalette = new ShiftRowPalette(R.drawable.widget_bg_today_warm, R.drawable.widget_glass_scene_warm, -1, -525825, -3747342, -5717761);
            }
            // The palette is applied before the date block because style 2 later overrides the
            // date color and the weekday badge reads the palette accent.
            views.setInt(R.id.todayShiftRoot, "setBackgroundResource", shiftRowPalette.background);
            views.setTextColor(R.id.dateText, shiftRowPalette.dateColor);
            views.setTextColor(R.id.todayName1, shiftRowPalette.nameColor);
            views.setTextColor(R.id.todayName2, shiftRowPalette.nameColor);
            views.setTextColor(R.id.todayTime1, shiftRowPalette.timeColor);
            views.setTextColor(R.id.todayTime2, shiftRowPalette.timeColor);
            views.setTextColor(R.id.todayNoShift, shiftRowPalette.timeColor);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP. Only styles 0 and 2 enlarge the first name to
            // 16sp, and the second name stays at 15sp in every style.
            views.setTextViewTextSize(R.id.todayName1, 2, style != 0 && style != 2 ? 15.0f : 16.0f);
            views.setTextViewTextSize(R.id.todayName2, 2, 15.0f);
            views.setInt(R.id.todayRow1, "setBackgroundResource", shiftRowPalette.rowBackground);
            views.setInt(R.id.todayRow2, "setBackgroundResource", shiftRowPalette.rowBackground);
            boolean showAccentBars = style == 3;
            // GONE removes a view from layout. Accent bars and shift dots
            // appear only in the quiet style.
            views.setViewVisibility(R.id.todayRow1Accent, showAccentBars ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.todayRow2Accent, showAccentBars ? View.VISIBLE : View.GONE);
            // The quiet style swaps both color markers to the shift dot drawable, while other
            // styles use the schedule dot. The per-shift color set later tints this drawable on
            // API 31 and up, and replaces it with a flat color below that.
            views.setInt(R.id.todayColor1, "setBackgroundResource", showAccentBars ? R.drawable.widget_shift_dot : R.drawable.widget_schedule_dot);
            views.setInt(R.id.todayColor2, "setBackgroundResource", showAccentBars ? R.drawable.widget_shift_dot : R.drawable.widget_schedule_dot);
            // Only the midnight style shows the accent view and colors the no-shift well with the
            // theme color. Every other style hides the accent and clears the well background.
            if (style == 2) {
                views.setViewVisibility(R.id.todayAccent, View.VISIBLE);
                views.setTextColor(R.id.dateText, Color.WHITE);
                views.setInt(R.id.todayNoShiftWell, "setBackgroundResource", R.drawable.widget_today_well_midnight);
                // From API 31 a tint list keeps the well drawable's shape. Older versions use
                // setBackgroundColor instead, which swaps the drawable for a flat color.
                if (Build.VERSION.SDK_INT >= 31) {
                    views.setColorStateList(R.id.todayNoShiftWell, "setBackgroundTintList", ColorStateList.valueOf(themeColor));
                } else {
                    views.setInt(R.id.todayNoShiftWell, "setBackgroundColor", themeColor);
                }
            } else {
                views.setViewVisibility(R.id.todayAccent, View.GONE);
                views.setInt(R.id.todayNoShiftWell, "setBackgroundResource", android.R.color.transparent);
            }
            // The expected form is year-month-day, from LocalDate.toString or the cached string.
            // An empty date, or one that splits into anything other than three parts, shows the
            // plain 今日 label and no weekday badge.
            if (date.length() > 0) {
                List parts = StringsKt.split(date, new String[]{"-"}, false, 0);
                if (parts.size() == 3) {
                    StringBuilder sb = new StringBuilder();
                    // Non-numeric month or day parts become 0 instead of failing: a part "07"
                    // prints as 7, and a part "xx" prints as 0 in the label.
                    Integer month = StringsKt.toIntOrNull((String) parts.get(1));
                    sb.append(month == null ? 0 : month.intValue());
                    sb.append("月");
                    Integer day = StringsKt.toIntOrNull((String) parts.get(2));
                    sb.append(day == null ? 0 : day.intValue());
                    sb.append("日");
                    views.setTextViewText(R.id.dateText, sb.toString());
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // A non-numeric year throws here and is caught below. That hides only the
                        // weekday badge, while the month-day label already set stays visible.
                        int year = Integer.parseInt((String) parts.get(0));
                        Integer calendarMonth = StringsKt.toIntOrNull((String) parts.get(1));
                        // Calendar months are zero-based, hence the minus one; a month part "03"
                        // sets month index 2.
                        calendar.set(year, (calendarMonth == null ? 0 : calendarMonth.intValue()) - 1, StringsKt.toIntOrNull((String) parts.get(2)) == null ? 0 : StringsKt.toIntOrNull((String) parts.get(2)).intValue());
                        String str;
                        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                            case 1:
                                str = "周日";
                                break;
                            case 2:
                                str = "周一";
                                break;
                            case 3:
                                str = "周二";
                                break;
                            case 4:
                                str = "周三";
                                break;
                            case 5:
                                str = "周四";
                                break;
                            case 6:
                                str = "周五";
                                break;
                            case 7:
                                str = "周六";
                                break;
                            default:
                                str = "";
                                break;
                        }
                        views.setTextViewText(R.id.dateWeek, str);
                        // In the midnight style the badge text is opaque white instead of the
                        // palette accent.
                        int circle = style == 2 ? Color.WHITE : shiftRowPalette.accentColor;
                        views.setTextColor(R.id.dateWeek, circle);
                        views.setViewVisibility(R.id.dateWeek, View.VISIBLE);
                        // Outside the midnight style, the fill reuses the badge color at alpha 26
                        // of 255, about ten percent opacity, so the circle is a faint wash of the
                        // text color.
                        int fill = style == 2 ? 805306367 : Color.argb(26, Color.red(circle), Color.green(circle), Color.blue(circle));
                        NetLogger.setCircleBackground(views, R.id.dateWeek, fill);
                    } catch (Exception unused) {
                        views.setViewVisibility(R.id.dateWeek, View.GONE);
                    }
                } else {
                    views.setTextViewText(R.id.dateText, "今日");
                    views.setViewVisibility(R.id.dateWeek, View.GONE);
                }
            } else {
                views.setTextViewText(R.id.dateText, "今日");
                views.setViewVisibility(R.id.dateWeek, View.GONE);
            }
            // Rows need both the flag and at least one name, so a cached has_shift of true with
            // two empty names still shows the no-shift message.
            boolean fallbackSchedule = firstName.length() > 0 || secondName.length() > 0;
            if (!hasShift || !fallbackSchedule) {
                views.setViewVisibility(R.id.todayNoShift, View.VISIBLE);
                views.setViewVisibility(R.id.shiftBar2, View.GONE);
            } else {
                views.setViewVisibility(R.id.todayNoShift, View.GONE);
                views.setViewVisibility(R.id.shiftBar2, View.VISIBLE);
                // Each row appears only when its name is non-empty, and its time view collapses
                // when the time string is empty, so a single-shift day shows one row.
                if (firstName.length() > 0) {
                    views.setViewVisibility(R.id.todayRow1, View.VISIBLE);
                    views.setTextViewText(R.id.todayName1, firstName);
                    views.setTextViewText(R.id.todayTime1, firstTime);
                    views.setViewVisibility(R.id.todayTime1, firstTime.length() > 0 ? View.VISIBLE : View.GONE);
                    // An empty color string keeps the theme color parsed earlier. A bad color
                    // string falls back to the raw theme string and, if that also fails to parse,
                    // to the fixed default hex.
                    int shiftColor1 = themeColor;
                    if (firstColor.length() > 0) {
                        try {
                            shiftColor1 = Color.parseColor(firstColor);
                        } catch (Throwable th) {
                            try {
                                shiftColor1 = Color.parseColor(themeColorValue2);
                            } catch (Throwable th2) {
                                shiftColor1 = Color.parseColor("#E97A2E");
                            }
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 31) {
                        views.setColorStateList(R.id.todayColor1, "setBackgroundTintList", ColorStateList.valueOf(shiftColor1));
                    } else {
                        views.setInt(R.id.todayColor1, "setBackgroundColor", shiftColor1);
                    }
                } else {
                    views.setViewVisibility(R.id.todayRow1, View.GONE);
                }
                // The second row mirrors the first, with the same visibility rules and the same
                // three-step color fallback.
                if (secondName.length() > 0) {
                    views.setViewVisibility(R.id.todayRow2, View.VISIBLE);
                    int shiftColor2 = themeColor;
                    views.setTextViewText(R.id.todayName2, secondName);
                    views.setTextViewText(R.id.todayTime2, secondTime);
                    views.setViewVisibility(R.id.todayTime2, secondTime.length() > 0 ? View.VISIBLE : View.GONE);
                    if (secondColor.length() > 0) {
                        try {
                            shiftColor2 = Color.parseColor(secondColor);
                        } catch (Throwable th3) {
                            try {
                                shiftColor2 = Color.parseColor(themeColorValue2);
                            } catch (Throwable th4) {
                                shiftColor2 = Color.parseColor("#E97A2E");
                            }
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 31) {
                        views.setColorStateList(R.id.todayColor2, "setBackgroundTintList", ColorStateList.valueOf(shiftColor2));
                    } else {
                        views.setInt(R.id.todayColor2, "setBackgroundColor", shiftColor2);
                    }
                } else {
                    views.setViewVisibility(R.id.todayRow2, View.GONE);
                }
            }
            // Click handling goes to the root and to every content area, including views hidden in
            // this update, so they respond again once they reappear.
            NetLogger.bindClickIntents(context, views, R.id.todayShiftRoot, R.id.dateText, R.id.dateWeek, R.id.todayNoShiftWell, R.id.shiftBar2, R.id.todayRow1, R.id.todayRow2, R.id.todayNoShift);
            // RemoteViews only records the setter calls, so this push must follow all of them;
            // anything set afterwards would not reach the widget.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
