/*
 * Stand-in for the vendor push registrar HonorRegister (the vendor SDK can't be had here): it counts
 * registrations.
 */
package org.android.agoo.honor;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class HonorRegister {
    public static final AtomicInteger registrations = new AtomicInteger();

    private HonorRegister() {
    }

    public static void register(Context context) {
        registrations.incrementAndGet();
    }
}
