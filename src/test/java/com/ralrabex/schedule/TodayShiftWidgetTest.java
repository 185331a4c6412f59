package com.ralrabex.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TodayShiftWidgetTest {
    @Test
    public void showsTodaysShiftFromTheTimeline() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDate today = LocalDate.now();
        context.getSharedPreferences("HomeWidgetPreferences", 0).edit()
                .putString("schedule_timeline_data", "{\"days\":[{\"date\":\"" + today
                        + "\",\"firstName\":\"早班\",\"firstTime\":\"08:00-16:00\",\"firstColor\":\"#3474D4\"}]}")
                .commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(TodayShiftWidget.class, R.layout.today_shift_widget_v2);
        View view = widgets.getViewFor(id);
        assertEquals(today.getMonthValue() + "月" + today.getDayOfMonth() + "日", text(view, R.id.dateText));
        assertEquals("早班", text(view, R.id.todayName1));
        assertEquals("08:00-16:00", text(view, R.id.todayTime1));
        assertEquals(View.GONE, view.findViewById(R.id.todayNoShift).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.todayRow2).getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
