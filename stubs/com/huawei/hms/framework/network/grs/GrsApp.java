/*
 * Stand-in for the GRS SDK's GrsApp (the SDK can't be had here): no brand prefix, so the trust
 * store is read from the root of the assets.
 */
package com.huawei.hms.framework.network.grs;

public final class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    public String getBrand(String separator) {
        return "";
    }
}
