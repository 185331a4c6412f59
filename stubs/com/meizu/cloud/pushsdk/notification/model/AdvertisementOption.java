/*
 * Stand-in for the Meizu push SDK's advertisement option: the package an ad would install.
 */
package com.meizu.cloud.pushsdk.notification.model;

public class AdvertisementOption {
    private String adInstallPackage;

    public String getAdInstallPackage() {
        return adInstallPackage;
    }

    public void setAdInstallPackage(String adInstallPackage) {
        this.adInstallPackage = adInstallPackage;
    }
}
