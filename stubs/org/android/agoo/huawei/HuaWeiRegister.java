/*
 * Stand-in for the vendor push registrar HuaWeiRegister (the vendor SDK can't be had here): it counts
 * registrations.
 */
package org.android.agoo.huawei;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class HuaWeiRegister {
    public static final AtomicInteger registrations = new AtomicInteger();

    private HuaWeiRegister() {
    }

    public static void register(Context context) {
        registrations.incrementAndGet();
    }
}
