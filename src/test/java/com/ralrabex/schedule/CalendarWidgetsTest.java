/*
 * Renders the month and two-week calendar widgets under Robolectric through the testing.Widgets
 * helpers, checking the text, colour, visibility and text size of their named cell views. Data
 * comes from shared preferences. timeline() stores a schedule timeline with one day at today.
 * Other tests store the per-widget mc_data or bc_data JSON to check the fallback, and the empty
 * state when neither is present. Cell view ids follow prefix_row_column, and monthCell() computes
 * the row and column for a date.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Widgets.context;
import static testing.Widgets.id;
import static testing.Widgets.prefs;
import static testing.Widgets.text;
import static testing.Widgets.textColor;
import static testing.Widgets.view;
import static testing.Widgets.visibility;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testing.Widgets;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetsTest {
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Only weekEndDay and showSecondShift vary; the single day is dated today, so its cell is the
     * one marked "今".
     */
    private static void timeline(int weekEndDay, boolean showSecondShift) {
        prefs().putString("schedule_timeline_data", "{\"weekEndDay\":" + weekEndDay + ",\"restWeekdaysMask\":96,"
                + "\"showSecondShift\":" + showSecondShift + ",\"days\":[{\"date\":\"" + TODAY + "\",\"lunar\":\"初八\","
                + "\"firstName\":\"早班\",\"firstColor\":\"#3474D4\",\"secondName\":\"夜班\",\"holiday\":1,\"hasRemark\":true}]}")
                .commit();
    }

    /** The month cell of a date: blanks before the 1st, then one cell a day, seven a row. */
    private static String monthCell(LocalDate date, boolean mondayFirst) {
        // The 1st's weekday (1 for Monday to 7 for Sunday) gives the blanks before it: dayOfWeek -
        // 1 for Monday-first weeks, dayOfWeek % 7 for Sunday-first. For a month starting on
        // Wednesday (3), the 10th is index 2 + 9 = 11, cell "1_4", Monday-first; Sunday-first it
        // is 3 + 9 = 12, cell "1_5".
        int dayOfWeek = date.withDayOfMonth(1).getDayOfWeek().getValue();
        int index = (mondayFirst ? dayOfWeek - 1 : dayOfWeek % 7) + date.getDayOfMonth() - 1;
        return index / 7 + "_" + index % 7;
    }

    /**
     * Converts a text view's pixel size back to sp by dividing by the scaled density.
     */
    private static float sp(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getTextSize()
                / context().getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void monthGridShowsTheCurrentMonthFromTheTimeline() {
        timeline(7, true);
        View view = Widgets.place(MonthCalendarWidget.class, R.layout.widget_month_calendar);
        String cell = monthCell(TODAY, true);
        assertEquals(TODAY.getMonthValue() + "月", text(view, R.id.mc_watermark));
        assertEquals("一", text(view, "mc_wh_0"));
        // Today's number is replaced by "今", and the lunar text is split one character per line; a
        // day with holiday and remark set shows "休•" as markers.
        assertEquals("今", text(view, "mc_day_" + cell));
        assertEquals("初\n八", text(view, "mc_lunar_" + cell));
        assertEquals("休•", text(view, "mc_markers_" + cell));
        assertEquals("早班", text(view, "mc_s1_" + cell));
        assertEquals("夜班", text(view, "mc_s2_" + cell));
        // With weekEndDay 7, only the last header takes the weekend colour; the other headers
        // share one colour.
        assertEquals(0xFFE97A2E, textColor(view, id("mc_wh_6")));
        assertEquals(textColor(view, id("mc_wh_0")), textColor(view, id("mc_wh_4")));
        // Counts the Monday-first rows the month needs. A 31-day month starting on Sunday gives
        // ceil((6 + 31) / 7) = 6; a 28-day month starting on Monday gives 4. At least four rows
        // stay visible and the rest are gone.
        int weeks = (int) Math.ceil((TODAY.withDayOfMonth(1).getDayOfWeek().getValue() - 1 + TODAY.lengthOfMonth()) / 7.0);
        for (int row = 0; row < 6; row++) {
            assertEquals(row < Math.max(weeks, 4) ? View.VISIBLE : View.GONE, visibility(view, id("mc_row_" + row)));
        }
    }

    @Test
    public void sundayFirstWeeksAndHiddenSecondShifts() {
        // weekEndDay 6 starts weeks on Sunday and colours that first header; showSecondShift false
        // hides the second shift line.
        timeline(6, false);
        View view = Widgets.place(MonthCalendarWidget.class, R.layout.widget_month_calendar);
        assertEquals("日", text(view, "mc_wh_0"));
        assertEquals(0xFFE97A2E, textColor(view, id("mc_wh_0")));
        String cell = monthCell(TODAY, false);
        assertEquals("今", text(view, "mc_day_" + cell));
        assertEquals(View.GONE, visibility(view, id("mc_s2_" + cell)));
    }

    @Test
    public void monthTextShrinksToTheReportedHeight() {
        timeline(7, false);
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        int widget = shadowOf(manager).createWidget(MonthCalendarWidget.class, R.layout.widget_month_calendar);
        String cell = "mc_day_" + monthCell(TODAY, true);
        // With no size reported, the day text is 18.5sp; a reported minimum height of 150 followed
        // by an update shrinks it below 12sp.
        float tall = sp(view(widget), cell);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
        manager.updateAppWidgetOptions(widget, options);
        new MonthCalendarWidget().onUpdate(context(), manager, new int[]{widget});
        assertEquals(18.5f, tall, 0.05f);
        assertTrue(sp(view(widget), cell) < 12f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyWeekRowAndItsLabelsFitTheDeclaredMinimumHeight() {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 42; i++) {
            // 42 days fill six rows of seven; day numbers wrap after 30, which does not matter
            // since only layout is checked.
            days.append(i == 0 ? "" : ",").append("{\"d\":\"").append(i % 30 + 1).append("\",\"l\":\"初八\",\"s1\":\"早班\"}");
        }
        prefs().putString("mc_data", "{\"weekCount\":6,\"days\":[" + days + "]}").commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        int widget = shadowOf(manager).createWidget(MonthCalendarWidget.class, R.layout.widget_month_calendar);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250);
        manager.updateAppWidgetOptions(widget, options);
        new MonthCalendarWidget().onUpdate(context(), manager, new int[]{widget});

        View root = view(widget);
        float density = context().getResources().getDisplayMetrics().density;
        // Measures and lays out the root at 320 by 250 dp, the same height as the reported
        // minimum.
        root.measure(View.MeasureSpec.makeMeasureSpec((int) (320 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (250 * density), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        View lastRow = root.findViewById(id("mc_row_5"));
        assertEquals(View.VISIBLE, lastRow.getVisibility());
        // The row's bottom in root coordinates is its parent's top plus its own bottom, and it
        // must end above the bottom padding.
        assertTrue(((View) lastRow.getParent()).getTop() + lastRow.getBottom() <= root.getHeight() - root.getPaddingBottom());
        // The last row's label keeps the height the widget gave every label, uncut.
        assertEquals(root.findViewById(id("mc_s1_0_0")).getHeight(), root.findViewById(id("mc_s1_5_0")).getHeight());
    }

    @Test
    public void monthFallsBackToStoredDataThenToTheEmptyState() {
        // With stored month data, the watermark shows only the month part of the "month" text.
        // "w":1 shows the "班" marker, c1 colours the first shift, and weekCount 4 hides row 4.
        prefs().putString("mc_data", "{\"month\":\"2025年3月\",\"weekEndDay\":7,\"weekCount\":4,\"days\":["
                + "{\"d\":\"1\",\"l\":\"初二\",\"s1\":\"早\",\"c1\":\"#123456\",\"w\":1}]}").commit();
        View view = Widgets.place(MonthCalendarWidget.class, R.layout.widget_month_calendar);
        assertEquals("3月", text(view, R.id.mc_watermark));
        assertEquals("1", text(view, "mc_day_0_0"));
        assertEquals("班", text(view, "mc_markers_0_0"));
        assertEquals(0xFF123456, textColor(view, id("mc_s1_0_0")));
        assertEquals(View.GONE, visibility(view, id("mc_row_4")));

        // With neither timeline nor stored data, the watermark is empty and even row 0 is hidden.
        prefs().remove("mc_data").commit();
        view = Widgets.place(MonthCalendarWidget.class, R.layout.widget_month_calendar);
        assertEquals("", text(view, R.id.mc_watermark));
        assertEquals(View.GONE, visibility(view, id("mc_row_0")));
    }

    @Test
    public void twoWeekGridStartsOnTheFirstDayOfThisWeek() {
        timeline(7, true);
        View view = Widgets.place(BiweeklyCalendarWidget.class, R.layout.widget_biweekly_calendar);
        // The grid starts on this week's Monday, found by moving back the weekday value minus one.
        // For a Thursday (4) that is 3 days back, and today sits at column 3 of row 0.
        LocalDate weekStart = TODAY.minusDays(TODAY.getDayOfWeek().getValue() - 1);
        int todayIndex = TODAY.getDayOfWeek().getValue() - 1;
        assertEquals(TODAY.getMonthValue() + "月", text(view, R.id.bc_month));
        // Cell 0_0 shows "今" when today is that Monday, and the Monday's day number otherwise.
        assertEquals(todayIndex == 0 ? "今" : String.valueOf(weekStart.getDayOfMonth()), text(view, "bc_day_0_0"));
        assertEquals("今", text(view, "bc_day_0_" + todayIndex));
        assertEquals("夜班", text(view, "bc_s2_0_" + todayIndex));
        // The last cell, row 1 column 6, is 13 days after weekStart.
        assertEquals(String.valueOf(weekStart.plusDays(13).getDayOfMonth()), text(view, "bc_day_1_6"));
    }

    @Test
    public void twoWeekGridFallsBackToStoredDataAndClearsItsLabelWithout() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context());
        // With this stored weekEndDay the first header is "日"; the day flagged "t":1 shows "今",
        // and a cell with no stored day shows empty text.
        prefs().putString("bc_data", "{\"month\":\"3月\",\"weekEndDay\":1,\"days\":[{\"d\":\"2\",\"t\":1}]}").commit();
        int widget = shadowOf(manager).createWidget(BiweeklyCalendarWidget.class, R.layout.widget_biweekly_calendar);
        assertEquals("3月", text(view(widget), R.id.bc_month));
        assertEquals("日", text(view(widget), "bc_wh_0"));
        assertEquals("今", text(view(widget), "bc_day_0_0"));
        assertEquals("", text(view(widget), "bc_day_0_1"));

        prefs().remove("bc_data").commit();
        // After the stored data is removed, an update clears the month label.
        new BiweeklyCalendarWidget().onUpdate(context(), manager, new int[]{widget});
        assertEquals("", text(view(widget), R.id.bc_month));
    }
}
