package com.huawei.hms.aaid.utils;

import android.content.Context;

/**
 * Small string, hash and resource-lookup helpers shared across the app.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Appends value and suffix, then returns the whole text.
     */
    public static String o(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * One data-class hash step for a String field.
     */
    public static int f(int accumulated, int multiplier, String value) {
        return (accumulated + value.hashCode()) * multiplier;
    }

    public static String w(String a, Object b) {
        return a + b;
    }

    public static String x(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * The id of the resource named name of type defType in packageContext's package, or 0.
     */
    public static int h(Context resourceContext, Context packageContext, String name, String defType) {
        return resourceContext.getResources().getIdentifier(name, defType, packageContext.getPackageName());
    }
}
