/*
 * Stand-in for the vendor push registrar OppoRegister (the vendor SDK can't be had here): it records each
 * registration's app id and key.
 */
package org.android.agoo.oppo;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OppoRegister {
    public static final List<String> registrations = new CopyOnWriteArrayList<>();

    private OppoRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        registrations.add(appId + "/" + appKey);
    }
}
