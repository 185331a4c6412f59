/*
 * Robolectric tests for a system date, time or time zone broadcast. Each test checks that the app
 * then sends one APPWIDGET_UPDATE per provider that has placed widgets, naming that provider and
 * only its widget ids. The update is sent only when the stored privacy consent version is at least
 * 10. Broadcasts are captured by clearing the shadow's record, sending, and draining the main
 * looper.
 */
package com.ralrabex.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.WidgetHost;

@RunWith(RobolectricTestRunner.class)
public class WidgetDateChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The record is cleared first so earlier sends don't count, and only APPWIDGET_UPDATE intents
     * are kept, since other broadcasts may also be sent.
     */
    private List<Intent> updatesAfter(String action) {
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> updates = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                updates.add(intent);
            }
        }
        return updates;
    }

    @Test
    public void dateChangeUpdatesEachProviderWithPlacedWidgets() {
        // Routing is set before any widget is placed, so each update reaches only the provider
        // class it names.
        WidgetHost.routeUpdatesByComponent(app);
        int today = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TodayShiftWidget.class, R.layout.today_shift_widget_v2);
        int todo = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TodoWidget.class, 2131428571);
        // Consent is stored as a long equal to 10, the lowest value that allows the refresh; the
        // next test shows that 9 blocks it.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putLong("flutter.privacyConsentVersion", 10L).commit();

        List<Intent> updates = updatesAfter(Intent.ACTION_DATE_CHANGED);
        assertEquals(2, updates.size());
        assertEquals(TodayShiftWidget.class.getName(), updates.get(0).getComponent().getClassName());
        assertArrayEquals(new int[]{today}, updates.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(TodoWidget.class.getName(), updates.get(1).getComponent().getClassName());
        assertArrayEquals(new int[]{todo}, updates.get(1).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // A time zone change refreshes as well, while screen-on sends nothing.
        assertEquals(2, updatesAfter(Intent.ACTION_TIMEZONE_CHANGED).size());
        assertEquals(0, updatesAfter(Intent.ACTION_SCREEN_ON).size());
    }

    @Test
    public void consentBelowTenOrMissingStopsTheRefresh() {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(TodayShiftWidget.class, R.layout.today_shift_widget_v2);
        // With no consent stored at all, nothing is sent.
        assertEquals(0, updatesAfter(Intent.ACTION_TIME_CHANGED).size());
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putInt("flutter.privacyConsentVersion", 9).commit();
        assertEquals(0, updatesAfter(Intent.ACTION_TIME_CHANGED).size());
        // A numeric string counts by its value, so "12" passes, while "v12" blocks.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.privacyConsentVersion", "12").commit();
        assertEquals(1, updatesAfter(Intent.ACTION_TIME_CHANGED).size());
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.privacyConsentVersion", "v12").commit();
        assertEquals(0, updatesAfter(Intent.ACTION_TIME_CHANGED).size());
    }
}
