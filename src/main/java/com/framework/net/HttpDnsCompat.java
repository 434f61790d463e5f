/*
 * Wraps the system resolver in a lazily created singleton. A permission-related SecurityException
 * is turned into an UnknownHostException, so OkHttp treats it as an ordinary lookup failure.
 */
package com.framework.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsCompat implements Dns {

    private static class InstanceHolder {
        static final HttpDnsCompat INSTANCE = new HttpDnsCompat();
    }


    public static HttpDnsCompat getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            // SYSTEM is the resolver constant that the Dns interface provides.
            return SYSTEM.lookup(hostname);
        } catch (SecurityException e) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message) && message.toLowerCase().contains("permission")) {
                throw new UnknownHostException(message);
            } else {
                throw e;
            }
        }
    }
}
