/*
 * Describes the device for reporting: constants from Build are captured when the class loads, and
 * network type and screen size are read on demand through AlContext's context. networkType checks
 * in order for an active available network, then Wi-Fi, then mobile, and returns "WIFI", "2G",
 * "3G", "4G", "MOBILE" or "NO NETWORK".
 */
package cn.m4399.gamebox.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class Device {
    public static final String Platform = "Android";
    public static final String Model = Build.MODEL;
    public static final String SystemVersion = Build.VERSION.RELEASE;
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static final String SDK = String.valueOf(Build.VERSION.SDK_INT);
    private static final String NETWORK_NONE = "NO NETWORK";

    public static String networkType() {
        Context appContext = AlContext.appContext().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Any available active network passes this gate even if it is neither Wi-Fi nor mobile;
        // the later checks then decide the label.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return NETWORK_NONE;
        }

        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            NetworkInfo.State State = wifiNetworkInfo.getState();
            if (State != null) {
                // Connecting counts as connected, so Wi-Fi that is still being set up is already
                // reported as WIFI and wins over mobile.
                if (State == NetworkInfo.State.CONNECTED ||
                        State == NetworkInfo.State.CONNECTING) {
                    return "WIFI";
                }
            }
        }

        // Reached when Wi-Fi is absent or neither connected nor connecting; a missing mobile
        // network or state returns NO NETWORK, so an active network of another type, such as
        // Ethernet, is reported as NO NETWORK.
        NetworkInfo otherNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (otherNetworkInfo == null || otherNetworkInfo.getState() == null) {
            return NETWORK_NONE;
        }

        if (otherNetworkInfo.getState() == NetworkInfo.State.CONNECTED ||
                otherNetworkInfo.getState() == NetworkInfo.State.CONNECTING) {
            switch (otherNetworkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                // Subtypes not listed above fall back to the subtype name; only TD-SCDMA, WCDMA
                // and CDMA2000, in any letter case, map to 3G, and everything else maps to MOBILE.
                default:
                    String subtypeName = otherNetworkInfo.getSubtypeName();
                    if (subtypeName.equalsIgnoreCase("TD-SCDMA") ||
                            subtypeName.equalsIgnoreCase("WCDMA") ||
                            subtypeName.equalsIgnoreCase("CDMA2000")) {
                        return "3G";
                    } else {
                        return "MOBILE";
                    }
            }
        }
        return NETWORK_NONE;
    }

    /**
     * Pixel size from the current display metrics, width first, for example "1080*1920".
     */
    public static String screenResolution() {
        DisplayMetrics metrics = AlContext.appContext().getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * Reads only static fields, so every instance prints the same text, and it queries the network
     * on each call.
     */
    @Override
    public String toString() {
        return "Device{" +
                "Platform='" + Platform + '\'' +
                ", Model='" + Model + '\'' +
                ", SystemVersion='" + SystemVersion + '\'' +
                ", SDK_INT=" + SDK_INT +
                ", SDK='" + SDK + '\'' +
                ", networkType='" + networkType() + '\'' +
                '}';
    }
}
