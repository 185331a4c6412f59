/*
 * Robolectric tests of the today-shift home screen widget. Each test writes the widget's
 * preferences before placing the widget, because placing runs the provider's update, which renders
 * from whatever is stored at that moment. One test feeds a timeline JSON that holds today's entry.
 * One falls back to the flat legacy keys. One cycles through the style values and compares
 * backgrounds and decorations.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static testing.Widgets.background;
import static testing.Widgets.prefs;
import static testing.Widgets.text;
import static testing.Widgets.textColor;
import static testing.Widgets.visibility;

import android.view.View;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodayShiftWidgetTest {
    /**
     * Every call creates a new widget with the v2 layout and returns its freshly rendered view, so
     * after a prefs change a test must call this again to see the effect.
     */
    private static View place() {
        return testing.Widgets.place(TodayShiftWidget.class, R.layout.today_shift_widget_v2);
    }

    @Test
    public void showsTodaysShiftFromTheTimeline() {
        // Dates come from the real clock so the first entry matches the day the widget treats as
        // today; tomorrow's entry must not fill a second row.
        LocalDate today = LocalDate.now();
        prefs().putString("schedule_timeline_data", "{\"days\":[{\"date\":\"" + today
                + "\",\"firstName\":\"早班\",\"firstTime\":\"08:00-16:00\",\"firstColor\":\"#3474D4\"},{\"date\":\""
                + today.plusDays(1) + "\",\"firstName\":\"夜班\"}]}").commit();
        View view = place();
        assertEquals(today.getMonthValue() + "月" + today.getDayOfMonth() + "日", text(view, R.id.dateText));
        assertEquals(View.VISIBLE, visibility(view, R.id.dateWeek));
        assertEquals("早班", text(view, R.id.todayName1));
        assertEquals("08:00-16:00", text(view, R.id.todayTime1));
        assertEquals(View.GONE, visibility(view, R.id.todayNoShift));
        assertEquals(View.GONE, visibility(view, R.id.todayRow2));
    }

    @Test
    public void withoutATimelineTheLegacyKeysAreShown() {
        // The empty first_shift_time must hide the first time view, while the non-empty second
        // time is shown. 2025-03-07 falls on a Friday, which the widget shows as 周五.
        prefs().putString("date", "2025-03-07").putBoolean("has_shift", true)
                .putString("first_shift_name", "早班").putString("first_shift_time", "")
                .putString("second_shift_name", "夜班").putString("second_shift_time", "20:00").commit();
        View view = place();
        assertEquals("3月7日", text(view, R.id.dateText));
        assertEquals("周五", text(view, R.id.dateWeek));
        assertEquals(View.GONE, visibility(view, R.id.todayTime1));
        assertEquals("夜班", text(view, R.id.todayName2));
        assertEquals("20:00", text(view, R.id.todayTime2));

        // The editor only changes these two keys, so the shift names stored above remain, yet
        // has_shift false must still show the no-shift text and hide the second bar.
        prefs().putBoolean("has_shift", false).putString("date", "today").commit();
        view = place();
        // A date stored as the literal "today" is expected to show 今日 with the weekday hidden.
        assertEquals("今日", text(view, R.id.dateText));
        assertEquals(View.GONE, visibility(view, R.id.dateWeek));
        assertEquals(View.VISIBLE, visibility(view, R.id.todayNoShift));
        assertEquals(View.GONE, visibility(view, R.id.shiftBar2));
    }

    @Test
    public void eachStyleHasItsOwnBackgroundAndMidnightItsDecorations() {
        Set<Integer> backgrounds = new HashSet<>();
        // Styles 0 to 4 must each give a distinct root background, counted by the set size of 5
        // after the loop. Only style 2 shows the accent view, white date text and the midnight
        // no-shift well.
        for (int style = 0; style < 5; style++) {
            prefs().putInt("today_shift_widget_style", style).commit();
            View view = place();
            backgrounds.add(background(view, R.id.todayShiftRoot));
            assertEquals(style == 2 ? View.VISIBLE : View.GONE, visibility(view, R.id.todayAccent));
            if (style == 2) {
                assertEquals(0xFFFFFFFF, textColor(view, R.id.dateText));
                assertEquals(R.drawable.widget_today_well_midnight, background(view, R.id.todayNoShiftWell));
            }
        }
        assertEquals(5, backgrounds.size());
    }
}
