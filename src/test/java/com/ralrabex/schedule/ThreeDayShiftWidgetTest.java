/*
 * Checks the three-day shift widget, which renders today and the next two days from a JSON list of
 * days kept in shared preferences. Each day shows a relative label, a month/day and then one of
 * three things: a single shift, two shifts side by side, or a rest row when the day has no entry.
 * Durations given in minutes are formatted as hours, minutes or both. Views are looked up by
 * resource name through the helper, or by raw id where the test pins one.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Widgets.prefs;
import static testing.Widgets.text;
import static testing.Widgets.view;
import static testing.Widgets.visibility;

import android.appwidget.AppWidgetManager;
import android.view.View;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Widgets;

@RunWith(RobolectricTestRunner.class)
public class ThreeDayShiftWidgetTest {
    /**
     * The widget's layout resource id, used both to place the widget and to create it.
     */
    private static final int LAYOUT = 2131428569;

    @Test
    public void showsSingleDuoAndRestRowsWithDurations() {
        LocalDate today = LocalDate.now();
        // Today has one shift that lasts 120 minutes and has two time ranges joined by a slash.
        // Tomorrow has two shifts, the first without a time. The day after is not listed.
        prefs().putString("schedule_timeline_data", "{\"days\":[{\"date\":\"" + today
                + "\",\"firstName\":\"早班\",\"firstTime\":\"08:00-12:00 / 14:00-18:00\",\"firstMinutes\":120},"
                + "{\"date\":\"" + today.plusDays(1) + "\",\"firstName\":\"白班\",\"firstMinutes\":45,"
                + "\"secondName\":\"夜班\",\"secondTime\":\"20:00\",\"secondMinutes\":90}]}").commit();
        View view = Widgets.place(ThreeDayShiftWidget.class, LAYOUT);
        assertEquals("今天", text(view, "widget_day0_rel"));
        assertEquals(today.getMonthValue() + "/" + today.getDayOfMonth(), text(view, "widget_day0_md").split(" ")[0]);
        assertEquals("早班", text(view, "widget_day0_name"));
        // The slash-joined ranges are drawn on separate lines.
        assertEquals("08:00-12:00\n14:00-18:00", text(view, "widget_day0_time"));
        // Durations: 120 minutes shows as whole hours, 45 as minutes alone, and 90 as one hour and
        // thirty minutes.
        assertEquals("2小时", text(view, "widget_day0_duration"));
        assertEquals(View.VISIBLE, visibility(view, Widgets.id("widget_day1_duo")));
        assertEquals("45分钟", text(view, "widget_day1_duo1_duration"));
        assertEquals(View.GONE, visibility(view, Widgets.id("widget_day1_duo1_time")));
        assertEquals("1时30分", text(view, "widget_day1_duo2_duration"));
        assertEquals("后天", text(view, "widget_day2_rel"));
        // The unlisted third day shows the rest row.
        assertEquals(View.VISIBLE, visibility(view, Widgets.id("widget_day2_rest")));
        assertEquals(View.GONE, visibility(view, 2131231502));
    }

    @Test
    public void withoutNamesTheEmptyTextShows() {
        // With nothing stored, the view under the first pinned id is shown and the view under the
        // other is hidden.
        View view = Widgets.place(ThreeDayShiftWidget.class, LAYOUT);
        assertEquals(View.VISIBLE, visibility(view, 2131231502));
        assertEquals(View.GONE, visibility(view, 2131231494));
    }

    @Test
    public void paperStylesDecorationsHideAgainInAnotherStyle() {
        prefs().putInt("three_day_shift_widget_style", 2).commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(Widgets.context());
        int id = shadowOf(manager).createWidget(ThreeDayShiftWidget.class, LAYOUT);
        assertEquals(View.VISIBLE, visibility(view(id), 2131231501));
        prefs().putInt("three_day_shift_widget_style", 0).commit();
        // Updating the same id after switching back to style 0 must hide the view style 2 showed,
        // along with one more, because the update applies onto the views already on screen.
        new ThreeDayShiftWidget().onUpdate(Widgets.context(), manager, new int[]{id});
        assertEquals(View.GONE, visibility(view(id), 2131231500));
        assertEquals(View.GONE, visibility(view(id), 2131231501));
    }
}
