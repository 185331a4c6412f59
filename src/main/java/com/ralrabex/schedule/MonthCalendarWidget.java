/*
 * Fills a month-grid home-screen widget for every widget id, taking its cell data either from a
 * ScheduleTimeline loaded from HomeWidgetPreferences or from the stored mc_data string. onUpdate
 * builds the grid of leading blanks, one cell per day and trailing padding to whole weeks. It then
 * sizes text and gaps to the widget's reported minimum height and calls bindDayCell for each of up
 * to 42 cells. Views are found by names such as mc_row_r or mc_day_r_c resolved at runtime, so an
 * id absent from the layout just skips that view. Every update ends by setting the container click
 * action and pushing the views, even after a partial failure.
 */
package com.ralrabex.schedule;

import util.NetLogger;

import app.calendar.CalendarWidgetPalette;
import app.calendar.ScheduleTimeline;
import app.util.AppUtils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BaseBundle;
import android.widget.RemoteViews;
import android.view.View;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import render.WidgetRenderer;

import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月历桌面小组件 Provider。
 *
 * 有原生日程数据时当场生成当月 7×N 格的 JSON,否则解析 SharedPreferences 里的 `mc_data`。
 */
public final class MonthCalendarWidget extends AppWidgetProvider {
    /**
     * Header labels; the Monday-first set is used when weekEndDay is 7, the Sunday-first set
     * otherwise.
     */
    public static final String[] weekNamesMonFirst = {"一", "二", "三", "四", "五",
        "六", "日"};
    public static final String[] weekNamesSunFirst = {"日", "一", "二", "三", "四",
        "五", "六"};
    /**
     * java.time weekday numbers (1 Monday to 7 Sunday) for each header position; header i is
     * tinted when bit orderValues[i]-1 of restWeekdaysMask is set.
     */
    public static final int[] isoWeekdayOrder = {1, 2, 3, 4, 5, 6, 7};
    /**
     * The same numbering reordered for a Sunday-first grid, so column 0 carries 7.
     */
    public static final int[] sundayWeekdayOrder = {7, 1, 2, 3, 4, 5, 6};

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            // Each widget id is built independently, re-reading preferences and the timeline every
            // time.
            for (int widgetId : appWidgetIds) {
                SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
                // Stored month JSON, used only when no timeline can be loaded.
                String mcRaw = prefs.getString("mc_data", "");
                if (mcRaw == null) mcRaw = "";
                ScheduleTimeline timeline = AppUtils.loadTimeline(prefs);
                JSONObject rendered = null;
                if (timeline != null) {
                    java.time.LocalDate now = java.time.LocalDate.now();
                    java.time.LocalDate first = now.withDayOfMonth(1);
                    // Leading blank cells: Monday-first subtracts one from the weekday value,
                    // Sunday-first takes it modulo 7 so Sunday becomes 0. A month starting on
                    // Wednesday (3) gets 2 blanks Monday-first and 3 Sunday-first.
                    int startingWeekday = timeline.weekEndDay == 7
                        ? first.getDayOfWeek().getValue() - 1
                        : first.getDayOfWeek().getValue() % 7;

                    JSONArray days = new JSONArray();
                    // Blank cells carry empty text and zero flags, so bindDayCell draws them as
                    // empty, uncoloured days.
                    for (int blank = 0; blank < startingWeekday; blank++) {
                        days.put(new JSONObject()
                            .put("d", "")
                            .put("l", "")
                            .put("t", 0)
                            .put("w", 0)
                            .put("h", 0)
                            .put("r", 0)
                            .put("s1", "")
                            .put("c1", "")
                            .put("s2", "")
                            .put("c2", ""));
                    }
                    int daysInMonth = now.lengthOfMonth();
                    for (int dayNumber = 1; dayNumber <= daysInMonth; dayNumber++) {
                        java.time.LocalDate date = now.withDayOfMonth(dayNumber);
                        // One cell per calendar day, converted by AppUtils.toJson with today's
                        // date passed in.
                        days.put(AppUtils.toJson(timeline.getDay(date), now));
                    }
                    // Rounds the cell count up to whole weeks: 2 blanks plus 31 days gives
                    // (33+6)/7 = 5, bounded by NetLogger.clamp with 4 and 6, and the loop below
                    // pads to 35 cells.
                    int weekCount = kotlin.ranges.RangesKt.coerceIn((days.length() + 6) / 7, 4, 6);
                    while (days.length() < weekCount * 7) {
                        days.put(new JSONObject()
                            .put("d", "")
                            .put("l", "")
                            .put("t", 0)
                            .put("w", 0)
                            .put("h", 0)
                            .put("r", 0)
                            .put("s1", "")
                            .put("c1", "")
                            .put("s2", "")
                            .put("c2", ""));
                    }
                    // Uses the same keys as mc_data, so the binding code below reads both sources
                    // the same way.
                    rendered = new JSONObject()
                        .put("month", now.getYear() + "年" + now.getMonthValue() + "月")
                        .put("weekEndDay", timeline.weekEndDay)
                        .put("restWeekdaysMask", timeline.restWeekdaysMask)
                        .put("showSecondShift", timeline.showSecondShift)
                        .put("weekCount", weekCount)
                        .put("days", days);
                }
                String fallbackColor;
                // Accent colour from theme_color; a missing value or a string Color.parseColor
                // rejects both fall back to #E97A2E.
                fallbackColor = prefs.getString("theme_color", "#E97A2E");
                if (fallbackColor == null) fallbackColor = "#E97A2E";
                int accentColor;
                try {
                    accentColor = Color.parseColor(fallbackColor);
                } catch (Throwable parseError) {
                    accentColor = Color.parseColor("#E97A2E");
                }

                // Style value and palette shared by every cell of this widget.
                int widgetStyle = WidgetRenderer.readStyle(context, "month_calendar_widget_style");
                CalendarWidgetPalette palette = WidgetRenderer.buildPalette(widgetStyle, accentColor);

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month_calendar);
                views.setInt(R.id.month_widget_container, "setBackgroundResource", palette.backgroundRes);

                // Nothing to show: clear the month label and hide all six rows,
                // but still attach the click action and push the update.
                if (mcRaw.length() == 0 && rendered == null) {
                    views.setTextViewText(R.id.mc_watermark, "");
                    for (int row = 0; row < 6; row++) {
                        int rowId = context.getResources().getIdentifier("mc_row_" + row, "id", context.getPackageName());
                        if (rowId != 0) views.setViewVisibility(rowId, View.GONE);
                    }

                    NetLogger.bindClickIntents(context, views, R.id.month_widget_container);
                    appWidgetManager.updateAppWidget(widgetId, views);
                } else {
                    try {
                        // A freshly built grid wins over the stored string; a parse failure of
                        // mc_data is absorbed by the catch below.
                        JSONObject data = rendered != null ? rendered : new JSONObject(mcRaw);
                        String month = data.optString("month", "");
                        int weekEndDay = data.optInt("weekEndDay", 7);
                        boolean showSecond = data.optBoolean("showSecondShift", true);
                        // Defaults for absent keys: Monday-first, second shift shown, and mask 96
                        // (bits 5 and 6), which marks the headers with order values 6 and 7.
                        int restMask = data.optInt("restWeekdaysMask", 96);
                        int weekCount = kotlin.ranges.RangesKt.coerceIn(data.optInt("weekCount", 6), 4, 6);
                        JSONArray days = data.getJSONArray("days");
                        // The watermark keeps only the text after the first 年.
                        if (StringsKt.contains(month, "年", false)) month = StringsKt.substringAfter(month, "年", month);
                        views.setTextViewText(R.id.mc_watermark, month);
                        views.setTextColor(R.id.mc_watermark, palette.watermark);

                        String[] weekNames = weekEndDay == 7 ? weekNamesMonFirst : weekNamesSunFirst;
                        int[] orderValues = weekEndDay == 7 ? isoWeekdayOrder : sundayWeekdayOrder;
                        for (int i = 0; i < 7; i++) {
                            int textId = context.getResources().getIdentifier("mc_wh_" + i, "id", context.getPackageName());
                            if (textId == 0) continue;
                            views.setTextViewText(textId, weekNames[i]);
                            // With mask 96 and weekEndDay 7, headers 5 and 6 get the accent colour
                            // and the others the header colour.
                            boolean restHeader = (1 << orderValues[i] - 1 & restMask) != 0;
                            views.setTextColor(textId, restHeader ? palette.accent : palette.header);
                        }

                        BaseBundle opts = appWidgetManager.getAppWidgetOptions(widgetId);
                        // Reported minimum height; a missing or non-positive value becomes 250.
                        int minHeightPx = opts.getInt("appWidgetMinHeight", 250);
                        Integer heightDp = minHeightPx > 0 ? minHeightPx : null;
                        int height = heightDp != null ? heightDp : 250;
                        float fontScale = context.getResources().getConfiguration().fontScale;
                        float textSpBase = 18.5F;
                        float gapDpBase = 15.0F;
                        // A day line is 18.5 × 1.25 = 23.125 scaled by the font scale, plus 3.
                        // Each row adds one gap, or two when any of its cells shows a second
                        // shift.
                        float lineHeightDp = 23.125F * fontScale + 3.0F;
                        float gridsHeightDp = 0.0F;
                        for (int r = 0; r < weekCount; r++) {
                            boolean rowHasSecondShift = false;
                            if (showSecond) {
                                // Looks through the row's cells for a non-empty s2; positions past
                                // the end of days give null and are skipped.
                                IntProgression checker = new IntRange(0, 6);
                                if (!(checker instanceof Collection) || !((Collection) checker).isEmpty()) {
                                    Iterator iterator = checker.iterator();
                                    while (iterator.hasNext()) {
                                        int colIx = ((IntIterator) iterator).nextInt();
                                        JSONObject rowDay = days.optJSONObject(r * 7 + colIx);
                                        if (rowDay != null) {
                                            String s2Text = rowDay.optString("s2", "");
                                            if (s2Text.length() > 0) {
                                                rowHasSecondShift = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            int linesPerRow = rowHasSecondShift ? 2 : 1;
                            gridsHeightDp += lineHeightDp + gapDpBase * (float) linesPerRow;
                        }
                        // Height left for the rows after the fixed header space. At font scale 1
                        // and height 250: 250 - 24 - 16 = 210, while five one-line rows need 5 ×
                        // 41.125 = 205.625, so scale is about 1.02.
                        float gridsAvailableDp = height - 24.0F - 16.0F * fontScale;
                        if (gridsAvailableDp < 0.0F) gridsAvailableDp = 0.0F;
                        float scale = gridsAvailableDp / gridsHeightDp;
                        float clampedScale;
                        if (0.0F > 1.0F) {
                            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + 1.0F + " is less than minimum " + 0.0F + ".");
                        }
                        // Scaling only shrinks and never goes negative: at height 180 the same
                        // rows get 140 / 205.625 ≈ 0.68, so day text is about 12.6sp. weekCount is
                        // at least 4, so the divisor is never zero.
                        if (scale < 0.0F) {
                            clampedScale = 0.0F;
                        } else if (scale > 1.0F) {
                            clampedScale = 1.0F;
                        } else {
                            clampedScale = scale;
                        }
                        float textSizeSp = clampedScale * textSpBase;
                        float gapDp = clampedScale * gapDpBase;
                        float density = context.getResources().getDisplayMetrics().density;
                        // Gap in pixels; bindDayCell uses it as the height of the shift labels.
                        int gapPx = (int) (gapDp * density);

                        // Five separators sit between six rows; with weekCount 5, separators 0 to
                        // 3 are shown and 4 is hidden.
                        for (int g = 0; g < 5; g++) {
                            int gapId = context.getResources().getIdentifier("mc_gap_" + g, "id", context.getPackageName());
                            if (gapId == 0) continue;
                            views.setViewVisibility(gapId, g < weekCount - 1 ? View.VISIBLE : View.GONE);
                        }

                        for (int r = 0; r < 6; r++) {
                            int rowId = context.getResources().getIdentifier("mc_row_" + r, "id", context.getPackageName());
                            if (rowId == 0) continue;
                            // Extra rows are hidden rather than left showing cells from an earlier
                            // update.
                            if (r >= weekCount) {
                                views.setViewVisibility(rowId, View.GONE);
                            } else {
                                views.setViewVisibility(rowId, View.VISIBLE);
                                for (int l = 0; l < 7; l++) {
                                    // Cells are read row-major, seven per row.
                                    int idx = r * 7 + l;
                                    JSONArray arr = days;
                                    bindDayCell(
                                        context,
                                        views, r, l, arr, idx, widgetStyle, palette,
                                        showSecond, gapPx, textSizeSp
                                    );
                                }
                            }
                        }
                    } catch (Throwable bindError) {
                        // A failure while binding keeps what was bound so far and still pushes the update.
                    }
                    NetLogger.bindClickIntents(context, views, R.id.month_widget_container);
                    appWidgetManager.updateAppWidget(widgetId, views);
                }
            }
        } catch (JSONException e) {
            // A JSONException from the put calls while building the grid leaves onUpdate here,
            // skipping any remaining widget ids.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Binds one cell from cells[idx]; textSp sets the day-number size, from which the lunar and
     * marker sizes derive, and cellHeightPx sets the shift-label height.
     */
    public static void bindDayCell(
            Context context,
            RemoteViews views,
            int row,
            int col,
            JSONArray cells,
            int idx,
            int style,
            CalendarWidgetPalette palette,
            boolean showSecond,
            int cellHeightPx,
            float textSp) throws JSONException {
        int dayId = NetLogger.getViewId(context, "mc_day_" + row + "_" + col);
        int lunarId = NetLogger.getViewId(context, "mc_lunar_" + row + "_" + col);
        int s1Id = NetLogger.getViewId(context, "mc_s1_" + row + "_" + col);
        int s2Id = NetLogger.getViewId(context, "mc_s2_" + row + "_" + col);
        // Without a day view the whole cell is skipped, even if its other views exist.
        if (dayId == 0) return;
        int markersId = NetLogger.getViewId(context, "mc_markers_" + row + "_" + col);

        // Markers are cleared and made invisible (4) first so a reused cell never keeps old
        // markers; bindMarkers may show them again.
        if (markersId != 0) {
            views.setTextViewText(markersId, "");
            views.setViewVisibility(markersId, View.INVISIBLE);
        }

        // Index past the array: the text is emptied, the background removed and both shift labels
        // hidden.
        if (idx >= cells.length()) {
            views.setTextViewText(dayId, "");
            views.setInt(dayId, "setBackgroundResource", 0);
            if (lunarId != 0) views.setTextViewText(lunarId, "");
            if (s1Id != 0) {
                views.setTextViewText(s1Id, "");
                views.setViewVisibility(s1Id, View.GONE);
            }

            if (s2Id != 0) {
                views.setTextViewText(s2Id, "");
                views.setViewVisibility(s2Id, View.GONE);
            }

        } else {
            JSONObject cell = cells.getJSONObject(idx);
            String day = cell.optString("d", "");
            String lunar = cell.optString("l", "");
            int today = cell.optInt("t", 0);
            String s1 = cell.optString("s1", "");
            String c1 = cell.optString("c1", "");
            String s2 = cell.optString("s2", "");
            String c2 = cell.optString("c2", "");
            // A second shift counts only when showSecond is on, matching when s2 is actually
            // displayed.
            boolean hasAnyShift = s1.length() > 0 || showSecond && s2.length() > 0;
            float lunarTextSp = textSp / 2.0F;
            // Marker size follows the day text: 9 at the full 18.5sp, about 6.1 at 12.6sp.
            WidgetRenderer.bindMarkers(views, markersId, cell, 9.0F * textSp / 18.5F, style);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
            views.setTextViewTextSize(dayId, 2, textSp);
            views.setTextViewText(dayId, today == 1 ? "今" : day);
            WidgetRenderer.renderDayBackground(views, dayId, today == 1, style, palette);
            int dayColor;
            // Colour precedence: today, then blank padding cells (0, fully transparent), then
            // style 3 mutes days with no visible shift.
            if (today == 1) {
                dayColor = palette.todayText;
            } else if (day.length() == 0) {
                dayColor = 0;
            } else {
                dayColor = style == 3 && !hasAnyShift ? palette.mutedPrimary : palette.primary;
            }

            views.setTextColor(dayId, dayColor);
            if (lunarId != 0) {
                views.setTextViewTextSize(lunarId, 2, lunarTextSp);
                // A lunar label of two or more characters shows only its first two, stacked on two
                // lines.
                views.setTextViewText(lunarId, lunar.length() >= 2 ? lunar.charAt(0) + "\n" + lunar.charAt(1) : lunar);
                int lunarColor;
                if (today == 1) {
                    int accent = palette.accent;
                    // Today's lunar text is the accent colour at alpha 209 of 255.
                    lunarColor = Color.argb(209, Color.red(accent), Color.green(accent), Color.blue(accent));
                } else {
                    lunarColor = style == 3 && !hasAnyShift ? palette.mutedSecondary : palette.secondary;
                }

                views.setTextColor(lunarId, lunarColor);
            }

            if (s1Id != 0) {
                if (s1.length() > 0) {
                    views.setViewVisibility(s1Id, View.VISIBLE);
                    views.setTextViewText(s1Id, s1);
                    // Shift labels keep a fixed 12sp size; only their height follows the scaled
                    // gap.
                    views.setTextViewTextSize(s1Id, 2, 12.0F);
                    views.setInt(s1Id, "setHeight", cellHeightPx);
                    // An empty or unusable c1 is passed to NetLogger.parseColorOr with #888888 as
                    // the fallback.
                    NetLogger.applyTextColor(views, s1Id, NetLogger.parseColor(c1, "#888888"));
                } else {
                    views.setViewVisibility(s1Id, View.GONE);
                }
            }

            if (s2Id != 0) {
                // s2 is shown only when showSecond is on, even if the cell has text.
                if (showSecond && s2.length() > 0) {
                    views.setViewVisibility(s2Id, View.VISIBLE);
                    views.setTextViewText(s2Id, s2);
                    views.setTextViewTextSize(s2Id, 2, 12.0F);
                    views.setInt(s2Id, "setHeight", cellHeightPx);
                    NetLogger.applyTextColor(views, s2Id, NetLogger.parseColor(c2, "#888888"));
                } else {
                    views.setViewVisibility(s2Id, View.GONE);
                }
            }

        }
    }
}
