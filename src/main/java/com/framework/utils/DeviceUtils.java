/*
 * Reads device identifiers from AH.getApplication() and system services. A null result and any
 * thrown error, such as a refused permission, both become an empty string. getUniqueIDAndPriority
 * tries the IMEI, then the Android ID, then a fresh random UUID, so only the first two are stable
 * across calls. Screen width and navigation bar height come from the given context's resources.
 */
package com.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import java.util.UUID;

/**
 * Device identity and screen facts. Identity reads that the system refuses give "".
 */
public class DeviceUtils {

    public static String getDeviceName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * The best ID the device gives, with its level: 3 the IMEI, 2 the Android ID, 1 a random ID.
     */
    public static Pair<Integer, String> getUniqueIDAndPriority() {
        // Each getter returns "" rather than null, so an empty string is what marks a missing ID
        // here.
        String imei = getImei();
        if (!TextUtils.isEmpty(imei)) {
            return new Pair<>(3, imei);
        }
        String androidId = getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            return new Pair<>(2, androidId);
        }
        // A new 32-hex-character UUID (36 characters less 4 dashes) is made on every call, so
        // getUniqueID can differ between calls on a device with neither ID.
        return new Pair<>(1, UUID.randomUUID().toString().replace("-", ""));
    }

    public static String getUniqueID() {
        return getUniqueIDAndPriority().second;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getWifiMacAddress() {
        try {
            // A null service, null connection info or refused permission throws and ends in the
            // catch, which gives "".
            WifiManager wifi = (WifiManager) AH.getApplication().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            return nonNull(wifi.getConnectionInfo().getMacAddress());
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        try {
            return nonNull(Settings.Secure.getString(AH.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        try {
            return nonNull(telephony().getDeviceId());
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi() {
        try {
            return nonNull(telephony().getSubscriberId());
        } catch (Throwable e) {
            return "";
        }
    }

    public static int getDeviceWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 0 when the system declares no navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        // The dimension is looked up by name in the android package; an id of 0 means it was not
        // found.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AH.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
