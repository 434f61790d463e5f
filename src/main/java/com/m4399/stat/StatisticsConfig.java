package com.m4399.stat;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.stat.usecase.DeviceConfig;

/**
 * Settings of the stat SDK, set by the app before its first event.
 */
public class StatisticsConfig {
    /** Sent as X-Yxh1 when set. */
    public static String DEVICEID;
    /** Sent as User-Agent when set. */
    public static String UA;
    public static String APP_NAME;
    public static String pauth;
    public static String mauth;
    /** Pages are timed by Activity (onResume/onPause) rather than by onPageStart/onPageEnd. */
    public static boolean ACTIVITY_DURATION_OPEN = true;

    private static boolean sOnline = true;
    private static boolean sProtectMode;
    private static boolean sOpenHttps;
    private static boolean sInitComplete;
    private static String sAppKey;
    private static String sChannel;
    private static String sUDID;
    private static String sDeviceModel;
    private static String sVersionCode;
    private static String sVersionName;
    private static String sPageTrace = "";

    public static void setDeviceId(String deviceId) {
        DEVICEID = deviceId;
    }

    public static void setProtectMode(boolean protectMode) {
        sProtectMode = protectMode;
    }

    public static boolean isProtectMode() {
        return sProtectMode;
    }

    public static void setOnline(boolean online) {
        sOnline = online;
    }

    public static boolean isOnline() {
        return sOnline;
    }

    public static boolean isOpenHttps() {
        return sOpenHttps;
    }

    public static void setAppName(String appName) {
        APP_NAME = appName;
    }

    public static void setAppKey(Context context, String appKey) {
        sAppKey = appKey;
    }

    /** The key set by the app, else its package name. */
    public static String getAppKey(Context context) {
        return TextUtils.isEmpty(sAppKey) ? context.getPackageName() : sAppKey;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static String getChannel(Context context) {
        return sChannel == null ? "" : sChannel;
    }

    public static void setUDID(String udid) {
        sUDID = udid;
    }

    /** The UDID set by the app, else the device id. */
    public static String getUDID(Context context) {
        return TextUtils.isEmpty(sUDID) ? DeviceConfig.getDeviceId(context) : sUDID;
    }

    public static void setDeviceModel(String deviceModel) {
        sDeviceModel = deviceModel;
    }

    public static String getDeviceModel() {
        return sDeviceModel;
    }

    public static void setUA(String ua) {
        UA = ua;
    }

    public static void setVersionCode(String versionCode) {
        sVersionCode = versionCode;
    }

    public static String getVersionCode() {
        return sVersionCode;
    }

    public static void setVersionName(String versionName) {
        sVersionName = versionName;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    /** Until the app marks its setup complete, events wait in the cache and nothing is uploaded. */
    public static void setInitComplete(boolean initComplete) {
        sInitComplete = initComplete;
    }

    public static boolean isInitComplete() {
        return sInitComplete;
    }

    static void setCurrentPageTrace(String pageTrace) {
        sPageTrace = pageTrace;
    }

    public static String getCurrentPageTrace() {
        return sPageTrace;
    }
}
