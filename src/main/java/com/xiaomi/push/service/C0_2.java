package com.xiaomi.push.service;

import android.content.Context;

import com.huawei.hms.aaid.utils.a_2;

/**
 * Looks up the push layouts' resources by name.
 */
public final class C0_2 {
    private static final C0_2 INSTANCE = new C0_2();

    private C0_2() {
    }

    public static C0_2 d(Context context) {
        return INSTANCE;
    }

    public static int a(Context context, String name, String defType) {
        return a_2.h(context, context, name, defType);
    }
}
