/*
 * Stand-in for the vendor push registrar MeizuRegister (the vendor SDK can't be had here): it records each
 * registration's app id and key.
 */
package org.android.agoo.mezu;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeizuRegister {
    public static final List<String> registrations = new CopyOnWriteArrayList<>();

    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        registrations.add(appId + "/" + appKey);
    }
}
