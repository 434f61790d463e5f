/*
 * Process-wide SDK state kept in public static fields that other classes assign and read directly.
 */
package cn.m4399.analy;

import android.content.Context;
import android.util.Log;

public abstract class AnalyticsGlobals {
    public static Context appContext;

    public static String mediaId;
    public static Class sdkClass;
    public static String sdkVersion;
    /**
     * Dots become underscores, giving cn_m4399_analy.
     */
    public static final String tagPrefix = "cn.m4399.analy".replace('.', '_');

    public static ConfigSnapshot sdkConfig;

    public static boolean debugEnabled = false;

    public static boolean verbose = false;
    public static String channelId = "";
    public static String namespace = "";
    public static boolean enableToTest = false;
    public static String aesKeyCipherText;
    public static String eventUrl;
    public static String aesKey;

    /**
     * True when a loaded config sets debug, or when the Analytics log tag is enabled at VERBOSE; a
     * null config falls back to the tag alone.
     */
    public static boolean isDebugMode() {
        return (null != sdkConfig && sdkConfig.debug)
                     || Log.isLoggable("Analytics", Log.VERBOSE);
    }
}
