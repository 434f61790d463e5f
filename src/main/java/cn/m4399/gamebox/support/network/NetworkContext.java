/*
 * Replaces the default socket factory used by new HttpsURLConnection instances with one from a TLS
 * context backed by the default trust managers. init calls trustHttpsHost and prints any Throwable
 * rather than propagating it, so callers never see a failure.
 */
package cn.m4399.gamebox.support.network;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class NetworkContext {
    public static void init(final Context context) {
        try {
            trustHttpsHost();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trustHttpsHost()
            throws NoSuchAlgorithmException, KeyManagementException {
        // Certificates are verified against the platform's trusted CAs.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Rethrown as KeyManagementException so the method keeps its two declared exception
            // types.
            throw new KeyManagementException(e);
        }
        TrustManager[] trustManagers = factory.getTrustManagers();
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustManagers, new SecureRandom());
        // Connections already created keep their factory; only later ones inherit this one.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
