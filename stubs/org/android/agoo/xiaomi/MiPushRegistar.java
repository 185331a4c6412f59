/*
 * Stand-in for the vendor push registrar MiPushRegistar (the vendor SDK can't be had here): it records each
 * registration's app id and key.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MiPushRegistar {
    public static final List<String> registrations = new CopyOnWriteArrayList<>();

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        registrations.add(appId + "/" + appKey);
    }
}
