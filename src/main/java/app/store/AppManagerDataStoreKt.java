package app.store;

public final class AppManagerDataStoreKt {
    public static final e4.c_2[] properties;

    static {
        // This is the only property reference, for the appManagerDataStore accessor on Context.
        b4.k_2 mutablePropertyReference = new b4.k_2(b4.a_2.a, AppManagerDataStoreKt.class, "appManagerDataStore", "getAppManagerDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        b4.p_2.a.getClass();
        properties = new e4.c_2[]{mutablePropertyReference};
    }
}
