/*
 * Takes over delivery of widget update broadcasts in tests. It unregisters every AppWidgetProvider
 * receiver and registers one receiver that creates an instance of the class the intent names and
 * calls its onReceive. Call it before any updates are sent. Intents that name no component are
 * ignored.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowApplication;

/**
 * The home screen's side of widget updates. Robolectric hands an APPWIDGET_UPDATE that names one
 * provider to every provider; the system delivers it to the named one alone, and so does this.
 */
public final class WidgetHost {
    private WidgetHost() {
    }

    public static void routeUpdatesByComponent(Application app) {
        // The providers are removed first; otherwise each would still get every update alongside
        // the routed one.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ComponentName component = intent.getComponent();
                if (component == null) {
                    return;
                }
                // A new instance is made per intent through the no-argument constructor. A missing
                // class or constructor becomes an IllegalStateException that fails the test.
                try {
                    ((BroadcastReceiver) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance())
                            .onReceive(context, intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE), Context.RECEIVER_NOT_EXPORTED);
    }
}
