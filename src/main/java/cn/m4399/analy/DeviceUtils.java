/*
 * Gathers device facts for analytics: memory and storage sizes rounded up to fixed steps, CPU
 * model, screen size, and the IMEI, IMSI, MAC address and Android ID. Lookups keep their result in
 * public static fields, and once a non-empty value is stored, later calls return it without
 * querying again. IMEI and IMSI each get one attempt, made only after READ_PHONE_STATE is granted.
 * The MAC address is read in a way chosen by API level. The identifier and CPU lookups catch their
 * failures, leaving the stored value, an empty string or null.
 */
package cn.m4399.analy;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DeviceUtils {
    public static Pair<Integer, Integer> cachedPair;
    /**
     * Once set, getScreenSize returns this pair even after rotation. The pair holds the
     * natural-orientation size from the real display metrics.
     */
    public static Pair<Integer, Integer> cachedScreenSize;
    public static String androidId = "";
    public static String imei = "";
    public static String imsi = "";
    public static String macAddress = "";
    /**
     * Each flag is set on the first permitted attempt, so an attempt that throws or yields nothing
     * is not repeated.
     */
    public static final AtomicBoolean imeiRequested = new AtomicBoolean(false);
    public static final AtomicBoolean imsiRequested = new AtomicBoolean(false);
    public static final int[] memorySteps = {1, 2, 3, 4, 6, 8, 12, 16, 20, 32, 64, 128, 256, 512};
    public static final int[] storageSteps = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};

    /**
     * Picks the largest suffix whose threshold, 512 of the next smaller unit, the size exceeds,
     * then rounds up to a step. With unit 1024 and the memory steps, 3,800,000,000 bytes exceeds
     * 512×1024², so it counts as GB with a value of about 3.54 and gives "4GB". 600 MB already
     * counts as 0.59 GB and gives "1GB".
     */
    public static String formatSize(long size, long unit, int[] steps) {
        long unitSquared = unit * unit;
        long unitCubed = unit * unitSquared;
        long unitFourth = unit * unitCubed;
        float value;
        String suffix;
        if (size > unitCubed * 512L) {
            value = (float) size / unitFourth;
            suffix = "TB";
        } else if (size > unitSquared * 512L) {
            value = (float) size / unitCubed;
            suffix = "GB";
        } else if (size > 512L * unit) {
            value = (float) size / unitSquared;
            suffix = "MB";
        } else {
            value = (float) size / unit;
            suffix = "KB";
        }
        // Round up to the first step that is not smaller than the value
        int i;
        // A value above the last step ends the loop with i equal to steps.length, so the next line
        // throws ArrayIndexOutOfBoundsException. For example, 600 TB of storage with unit 1000
        // gives a value of 600, which is past the last step of 512.
        for (i = 0; i < steps.length && !(steps[i] >= value); i++) {
        }
        return steps[i] + suffix;
    }

    public static String getImei(Context context) {
        if (StringUtils.isNullOrEmpty(imei)) {
            try {
                // 0 is PackageManager.PERMISSION_GRANTED. The permission is checked before
                // compareAndSet, so a call made without the permission does not use up the single
                // attempt.
                if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0 && imeiRequested.compareAndSet(false, true)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String str;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26, getImei(0) is called by reflection, and earlier levels use
                        // getDeviceId. If either call throws, the catch leaves imei as it was
                        // while the flag stays set.
                        str = (String) telephonyManager.getClass().getMethod("getImei", Integer.TYPE).invoke(telephonyManager, 0);
                    } else {
                        str = telephonyManager.getDeviceId();
                    }
                    imei = StringUtils.nullToEmpty(str);
                }
            } catch (Throwable ignored) {
            }
        }
        return imei;
    }

    public static String getImsi(Context context) {
        // From API 29 no lookup is made, and the stored imsi is returned as it stands.
        if (StringUtils.isNullOrEmpty(imsi) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0 && imsiRequested.compareAndSet(false, true)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    imsi = StringUtils.nullToEmpty(telephonyManager.getSubscriberId());
                }
            } catch (Throwable ignored) {
            }
        }
        return imsi;
    }

    public static String getMacAddress(Context context) {
        if (!StringUtils.isNullOrEmpty(macAddress)) {
            return macAddress;
        }
        String str = "";
        // Below API 23 the address comes from WifiInfo and is upper-cased. When a WifiManager
        // exists but gives no connection info, null is cached and returned, and a null context
        // caches "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (context != null) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    str = null;
                    WifiInfo wifiInfo = null;
                    try {
                        wifiInfo = wifiManager.getConnectionInfo();
                    } catch (Exception ignored) {
                    }
                    if (wifiInfo != null) {
                        str = wifiInfo.getMacAddress();
                        if (!StringUtils.isNullOrEmpty(str)) {
                            str = str.toUpperCase(Locale.ENGLISH);
                        }
                    }
                }
            }
            macAddress = str;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // On API 23 only, the first line of the wlan0 sysfs file is used. An IOException
            // caches "", and an empty file caches the null that readLine returns.
            try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
                str = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            macAddress = str;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // From API 24 the first interface named wlan0 ends the search. Its bytes become
                // upper-case hex pairs joined by colons, so 0A 1B 2C 3D 4E 5F gives
                // "0A:1B:2C:3D:4E:5F". If it has no hardware address, "" is cached.
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        break;
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        sb.append(String.format("%02X:", Byte.valueOf(b)));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    str = sb.toString();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            macAddress = str;
        }
        return macAddress;
    }

    public static String getAndroidId(Context context) {
        // A null context returns the stored value unchanged, and a non-empty value is never read
        // again.
        if (context == null || !androidId.isEmpty()) {
            return androidId;
        }
        try {
            String string = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "android_id");
            androidId = StringUtils.nullToEmpty(string);
        } catch (Throwable ignored) {
        }
        return androidId;
    }

    public static String getCpuModel() {
        String str = "";
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                // The first line starting with "model name" or "Hardware" decides, and
                // "Hardware\t: Qualcomm" gives "Qualcomm". Text after a second colon is dropped. A
                // match with no colon makes [1] throw, and the catch then returns "".
                if (readLine.startsWith("model name") || readLine.startsWith("Hardware")) {
                    str = readLine.split(":")[1].trim();
                    break;
                }
            }
        } catch (Exception e) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(e);
            }
        }
        return str;
    }

    public static String getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockCountLong = statFs.getBlockCountLong();
        // The data partition size is block size times block count, in decimal units.
        // 59,000,000,000 bytes exceeds 512×1000², so it counts as GB with a value of 59, rounded
        // up to "64GB".
        return formatSize(statFs.getBlockSizeLong() * blockCountLong, 1000L, storageSteps);
    }

    public static Pair<Integer, Integer> getScreenSize(Context context) {
        if (cachedScreenSize == null) {
            Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            cachedScreenSize = resolveScreenSize(context, displayMetrics);
        }
        return cachedScreenSize;
    }

    public static Pair<Integer, Integer> resolveScreenSize(Context context, DisplayMetrics displayMetrics) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Rotation 1 or 3 (90° or 270°) swaps the sides, so the pair keeps the natural
        // orientation. For example, a 1080×2400 phone held in landscape reports 2400×1080 and
        // yields (1080, 2400).
        if (rotation != 0 && rotation != 2) {
            return new Pair<>(Integer.valueOf(displayMetrics.heightPixels), Integer.valueOf(displayMetrics.widthPixels));
        }
        return new Pair<>(Integer.valueOf(displayMetrics.widthPixels), Integer.valueOf(displayMetrics.heightPixels));
    }

    public static String getTotalMemory(Context context) {
        try {
            // Any exception in the lookup, including a cast or call on a missing service, is
            // caught below and yields "".
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return formatSize(memoryInfo.totalMem, 1024L, memorySteps);
        } catch (Exception e) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(e);
            }
            return "";
        }
    }
}
