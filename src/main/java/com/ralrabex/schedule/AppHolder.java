package com.ralrabex.schedule;

/**
 * Set to the application once MainActivity has set up its channels.
 */
public final class AppHolder {
    public static volatile Object instance;

    private AppHolder() {
    }
}
