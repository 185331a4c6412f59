/*
 * Stand-in for the Umeng SDK's UMConfigure (the SDK can't be had here): it keeps the settings the
 * app gives it, so that they can be read back.
 */
package com.umeng.commonsdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UMConfigure {
    public static volatile String appKey;
    public static volatile String channel;
    public static volatile String pushSecret;
    public static volatile int deviceType;
    public static volatile boolean preInitialized;
    public static volatile boolean initialized;
    public static volatile boolean policyGranted;
    public static volatile boolean logEnabled;
    /** Collection switches by name: wifiMac, imei, imsi, iccid, apl. */
    public static final Map<String, Boolean> collection = new ConcurrentHashMap<>();

    private UMConfigure() {
    }

    public static void enableWiFiMacCollection(boolean enabled) {
        collection.put("wifiMac", enabled);
    }

    public static void enableImeiCollection(boolean enabled) {
        collection.put("imei", enabled);
    }

    public static void enableImsiCollection(boolean enabled) {
        collection.put("imsi", enabled);
    }

    public static void enableIccidCollection(boolean enabled) {
        collection.put("iccid", enabled);
    }

    public static void enableAplCollection(boolean enabled) {
        collection.put("apl", enabled);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        preInitialized = true;
    }

    /**
     * Only stores its arguments and sets initialized, unlike the Umeng SDK, whose init goes on to
     * start the SDK itself; nothing here is sent or started.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        UMConfigure.pushSecret = pushSecret;
        initialized = true;
    }
}
