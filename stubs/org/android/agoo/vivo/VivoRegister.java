/*
 * Stand-in for the vendor push registrar VivoRegister (the vendor SDK can't be had here): it counts
 * registrations.
 */
package org.android.agoo.vivo;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class VivoRegister {
    public static final AtomicInteger registrations = new AtomicInteger();

    private VivoRegister() {
    }

    public static void register(Context context) {
        registrations.incrementAndGet();
    }
}
