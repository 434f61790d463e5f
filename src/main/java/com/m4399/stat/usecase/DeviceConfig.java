/*
 * Gathers device and app facts from Android system services and the package manager, preferring
 * values set in StatisticsConfig for version name, version code and model. getBaseInfo puts them
 * into one map for the upload body. The other getters catch failures and return an empty string,
 * so a missing permission or service does not stop a report. The device id comes from one shared
 * SysId, reached under its lock.
 */
package com.m4399.stat.usecase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.m4399.analy.NetworkUtils;

import com.m4399.stat.StatisticsConfig;
import com.m4399.stat.helpers.HelperUtils;
import com.m4399.stat.helpers.MLog;
import com.m4399.stat.model.SysId;

import java.util.HashMap;
import java.util.Map;

/**
 * Device and app facts that the stat SDK reports. Values the app set in StatisticsConfig come
 * first.
 */
public class DeviceConfig {
    /**
     * One instance for the process; getDeviceId locks on it so concurrent callers do not run its
     * lookup at once.
     */
    private static final SysId sSysId = new SysId();

    /** A new map on each call, so callers may add their own keys. */
    public static Map<String, Object> getBaseInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("app_key", StatisticsConfig.getAppKey(context));
        info.put("channel", StatisticsConfig.getChannel(context));
        info.put("udid", StatisticsConfig.getUDID(context));
        info.put("device_id", getDeviceId(context));
        info.put("package", getApplicationPackageName(context));
        info.put("version_name", getVersionName(context));
        // version_code is a string here, either the configured one or the package's versionCode as
        // text.
        info.put("version_code", getVersionCode(context));
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("device_model", getDeviceModel());
        info.put("resolution", getSimpleResolution(context));
        info.put("network", getNetworkType(context));
        return info;
    }

    /** The lower-case APN of a mobile connection (e.g. "cmwap"), else "". */
    public static String safeGetNetAPNType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a mobile network with extra info yields an APN; Wi-Fi or no connection gives an
            // empty string.
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
                return info.getExtraInfo().toLowerCase();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        synchronized (sSysId) {
            return sSysId.getDeviceId(context);
        }
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null from the settings provider becomes an empty string, so callers never get
            // null.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** "" without the phone-state permission or where the system no longer gives it. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            // The cast and call throw when the service is absent or the permission is denied; the
            // catch turns either into an empty string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("MissingPermission")
    public static String getIMSI(Context context) {
        try {
            // Same pattern as getIMEI: any exception or a null subscriber id gives an empty
            // string.
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMACAddress(Context context) {
        try {
            // Asks the application context for the Wi-Fi service; a null connection info throws
            // and is caught.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        // A configured non-empty name wins; otherwise the installed package's versionName, or an
        // empty string.
        if (!TextUtils.isEmpty(StatisticsConfig.getVersionName())) {
            return StatisticsConfig.getVersionName();
        }
        PackageInfo info = getPackageInfo(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        if (!TextUtils.isEmpty(StatisticsConfig.getVersionCode())) {
            return StatisticsConfig.getVersionCode();
        }
        PackageInfo info = getPackageInfo(context, 0);
        // versionCode is an int turned into text; e.g. 42 becomes "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getDeviceModel() {
        String model = StatisticsConfig.getDeviceModel();
        // An empty or null configured model falls back to Build.MODEL.
        return TextUtils.isEmpty(model) ? Build.MODEL : model;
    }

    /** Width*height in pixels, e.g. "1080*1920". */
    public static String getSimpleResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationLabel(Context context) {
        // loadLabel returns a CharSequence, which String.valueOf turns into text.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** MD5 of the app's first signing certificate, "" when it has none. */
    @SuppressWarnings("deprecation")
    public static String get_app_signature(Context context) {
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        // A null info, e.g. when the package lookup fails, or no signatures gives an empty string.
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        // Only the first signature is hashed; toCharsString gives its hex text, which getMD5
        // digests.
        return HelperUtils.getMD5(info.signatures[0].toCharsString());
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            // The flags pick extra data, e.g. GET_SIGNATURES fills signatures, while 0 gives the
            // basic info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(e);
            return null;
        }
    }
}
