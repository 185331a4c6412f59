package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.ralrabex.schedule.MainActivity;
import com.ralrabex.schedule.R;

/**
 * Helpers the home-screen widgets share: their preferences, colours, view ids and taps.
 */
public final class NetLogger {
    private NetLogger() {
    }

    /**
     * The preferences the home-widget plugin writes for the widgets.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Parses value; a value Color.parseColor rejects (an empty one included) gives fallback.
     */
    public static int parseColor(String value, String fallback) {
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return Color.parseColor(fallback);
        }
    }

    /**
     * The id of the view named name, or 0 when the app has none.
     */
    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static void applyTextColor(RemoteViews views, int viewId, int color) {
        if (viewId != 0) {
            views.setTextColor(viewId, color);
        }
    }

    /**
     * Puts a round badge of the given colour behind the view.
     */
    public static void setCircleBackground(RemoteViews views, int viewId, int color) {
        views.setInt(viewId, "setBackgroundResource", R.drawable.widget_week_circle);
        if (Build.VERSION.SDK_INT >= 31) {
            views.setColorStateList(viewId, "setBackgroundTintList", ColorStateList.valueOf(color));
        } else {
            views.setInt(viewId, "setBackgroundColor", color);
        }
    }

    /**
     * A tap on any of the views opens the app.
     */
    public static void bindClickIntents(Context context, RemoteViews views, int... viewIds) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        for (int viewId : viewIds) {
            views.setOnClickPendingIntent(viewId, pendingIntent);
        }
    }
}
