/*
 * Static helpers for widget tests. prefs() edits the HomeWidgetPreferences file, place() creates a
 * widget through the shadow AppWidgetManager so its provider renders, and the readers look up
 * views by id in the rendered tree. Commit prefs before calling place, because rendering happens
 * during placement.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/**
 * Places widgets on the Robolectric home screen and reads what they show.
 */
public final class Widgets {
    private Widgets() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences.Editor prefs() {
        // Each call returns a new editor, and its changes take effect only on commit or apply.
        return context().getSharedPreferences("HomeWidgetPreferences", 0).edit();
    }

    /** Places a widget, which runs its provider's update, and returns its view. */
    public static View place(Class<? extends AppWidgetProvider> provider, int layout) {
        return view(shadowOf(AppWidgetManager.getInstance(context())).createWidget(provider, layout));
    }

    public static View view(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
    }

    public static String text(View root, int id) {
        // A missing id throws NullPointerException, and a view that isn't a TextView throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(View root, String name) {
        return text(root, id(name));
    }

    public static int id(String name) {
        // Returns 0 for an unknown name, which then fails inside text.
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    public static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    public static int textColor(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    /** The resource a view's background was made from, or 0. */
    public static int background(View root, int id) {
        Drawable background = root.findViewById(id).getBackground();
        // Style tests compare these ids, so two styles drawn from one resource read as the same
        // background.
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }
}
