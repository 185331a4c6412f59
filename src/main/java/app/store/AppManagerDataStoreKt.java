/*
 * Lazily creates one Preferences DataStore, backed by datastore/appManager.preferences_pb under
 * the app's files directory, and hands the same instance to every caller of the synchronized
 * getter. A static array holding a property reference to that getter is built once, at class load,
 * for Kotlin reflection.
 */
package app.store;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;

import java.io.File;

public final class AppManagerDataStoreKt {
    private static DataStore<Preferences> appManagerDataStore;

    public static final kotlin.reflect.KProperty[] properties;

    static {
        kotlin.jvm.internal.PropertyReference1Impl mutablePropertyReference = new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.CallableReference.NO_RECEIVER, AppManagerDataStoreKt.class, "appManagerDataStore", "getAppManagerDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        kotlin.jvm.internal.Reflection.property1(mutablePropertyReference);
        properties = new kotlin.reflect.KProperty[]{mutablePropertyReference};
    }

    /**
     * The app-manager store, one per process: DataStore refuses two active instances on one file.
     */
    public static synchronized DataStore<Preferences> getAppManagerDataStore(Context context) {
        if (appManagerDataStore == null) {
            // Only the application context is captured by the file lambda, so the long-lived store
            // keeps no reference to a shorter-lived caller context.
            Context application = context.getApplicationContext();
            appManagerDataStore = PreferenceDataStoreFactory.INSTANCE.create(
                    () -> new File(application.getFilesDir(), "datastore/appManager.preferences_pb"));
        }
        return appManagerDataStore;
    }
}
