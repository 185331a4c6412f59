package render;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.RemoteViews;
import android.view.View;

import app.calendar.CalendarWidgetPalette;

import com.ralrabex.schedule.R;

import kotlin.ranges.RangesKt;

import org.json.JSONObject;

import util.NetLogger;

/**
 * Styles shared by the month and two-week calendar widgets.
 */
public final class WidgetRenderer {
    private WidgetRenderer() {
    }

    /**
     * The widget style stored under key, kept in 0..4.
     */
    public static int readStyle(Context context, String key) {
        return RangesKt.coerceIn(NetLogger.getPreferences(context).getInt(key, 0), 0, 4);
    }

    /**
     * The palette of a style: 1 night, 2 paper, 3 quiet, 4 holo, anything else glass.
     */
    public static CalendarWidgetPalette buildPalette(int style, int themeColor) {
        switch (style) {
            case 1:
                return new CalendarWidgetPalette(2131165384, R.drawable.widget_calendar_today, 0xFF1B2440, 0xFFF7F9FF, 0xFFC6D1F2, 0xFFC6D1F2, 0x99C6D1F2, 0x6EC6D1F2, 0xFFA8C0FF, 0xFFC6D1F2, 0x1FFFFFFF);
            case 2:
                return new CalendarWidgetPalette(2131165382, R.drawable.widget_calendar_today, 0xFFFFFFFF, 0xFF352F2A, 0xFF766A5E, 0xFF766A5E, 0xFFA69389, 0xFFA69389, 0xFFDA3D0F, 0xFF766A5E, 0x1F352F2A);
            case 3:
                return new CalendarWidgetPalette(2131165385, R.drawable.widget_calendar_today, 0xFFFFFFFF, 0xFF202735, 0xFF667085, 0xFF475467, 0xFF98A2B3, 0xFFD0D5DD, themeColor, 0xFF667085, 0x14202735);
            case 4:
                return new CalendarWidgetPalette(2131165349, R.drawable.widget_calendar_today, 0xFFFFFFFF, 0xE6000000, 0x99000000, 0x99000000, 0x6E000000, 0x4D000000, themeColor, 0x99000000, 0x1A000000);
            default:
                return new CalendarWidgetPalette(2131165383, R.drawable.widget_calendar_today, 0xFFFFFFFF, 0xFF35231D, 0xFF765A50, 0xFF765A50, 0xFFA69389, 0xFFC9BBB3, themeColor, 0xFF765A50, (themeColor & 0x00FFFFFF) | 0x1F000000);
        }
    }

    /**
     * Shows the cell's markers: 休 for a holiday, 班 for a workday, then • for a remark. A cell with
     * none stays as the caller left it.
     */
    public static void bindMarkers(RemoteViews views, int viewId, JSONObject cell, float textSp, int style) {
        boolean holiday = cell.optInt("h", 0) == 1;
        boolean workday = cell.optInt("w", 0) == 1;
        boolean remark = cell.optInt("r", 0) == 1;
        if (viewId == 0 || !(holiday || workday || remark)) {
            return;
        }
        CalendarWidgetPalette palette = buildPalette(style, 0);
        String text = holiday ? "休" : workday ? "班" : "";
        int color = holiday ? (style == 1 ? 0xFFFF8C95 : 0xFFD94D58) : workday ? palette.workday : palette.secondary;
        views.setTextViewText(viewId, remark ? text + "•" : text);
        views.setTextViewTextSize(viewId, 2, textSp);
        views.setTextColor(viewId, color);
        views.setViewVisibility(viewId, View.VISIBLE);
    }

    /**
     * Today's cell gets the palette's round background in the accent colour; other cells none.
     */
    public static void renderDayBackground(RemoteViews views, int viewId, boolean today, int style, CalendarWidgetPalette palette) {
        if (!today) {
            views.setInt(viewId, "setBackgroundResource", 0);
            return;
        }
        views.setInt(viewId, "setBackgroundResource", palette.todayBackgroundRes);
        if (Build.VERSION.SDK_INT >= 31) {
            views.setColorStateList(viewId, "setBackgroundTintList", ColorStateList.valueOf(palette.accent));
        } else {
            views.setInt(viewId, "setBackgroundColor", palette.accent);
        }
    }
}
