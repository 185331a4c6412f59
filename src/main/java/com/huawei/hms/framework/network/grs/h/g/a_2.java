/*
 * Supplies one shared hostname verifier and builds an SSL socket factory from a BKS key store read
 * out of the app's assets. The asset name is the app brand string, fetched with "/" as its
 * argument, followed by grs_sp.bks.
 */
package com.huawei.hms.framework.network.grs.h.g;

import ssl.BksKeyStore;
import ssl.BksSocketFactory;

import verifier.HostnameVerifierImpl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class a_2 {
    private static final HostnameVerifier a = new HostnameVerifierImpl();

    public static HostnameVerifier a() {
        return a;
    }

    public static SSLSocketFactory a(Context context) {
        try {
            InputStream bksStream = context.getAssets().open(
                    GrsApp.getInstance().getBrand("/") + "grs_sp.bks"
            );

            return new BksSocketFactory(new BksKeyStore(bksStream));

        } catch (IOException | NoSuchAlgorithmException | KeyManagementException ex) {
            // Any failure to open the asset or to set up the factory is rethrown as an unchecked
            // AssertionError, so this method never returns null.
            throw new AssertionError(ex);
        }
    }
}
