/*
 * Reads package metadata through the PackageManager of AlContext's application context, and
 * launches other apps. Lookups that miss log an error and return null, and the version getters
 * turn any failure into a sentinel: an empty name or -1.
 */
package cn.m4399.gamebox.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class App {

    public static String versionName() {
        try {
            PackageInfo pi = packageInfo();
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Exception e) {
            AlLog.e("Get app version failed: %s", e.getMessage());
        }
        // Also reached when the package info is null, so callers get an empty string rather than
        // null.
        return "";
    }

    public static long versionCode() {
        try {
            PackageInfo pi = packageInfo();
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Exception e) {
            AlLog.e("Get app version failed: %s", e.getMessage());
        }
        return -1L;
    }

    private static PackageInfo packageInfo() {
        return packageInfo(AlContext.appContext().getPackageName());
    }

    /**
     * Flag 0 requests only the basic fields; an unknown package logs an error and yields null,
     * which isAppInstalled treats as not installed.
     */
    public static PackageInfo packageInfo(String packageName) {
        try {
            return AlContext.appContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AlLog.e("Package '%s' not found, %s", packageName, e.getMessage());
            return null;
        }
    }

    /**
     * Returns null if the file cannot be parsed as an archive; GET_ACTIVITIES fills in the
     * activities array.
     */
    public static PackageInfo archivedPackageInfo(String archivePath) {
        PackageManager pm = AlContext.appContext().getPackageManager();
        return pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
    }

    public static ApplicationInfo applicationInfo() {
        return AlContext.appContext().getApplicationInfo();
    }

    public static ApplicationInfo applicationInfo(String packageName) {
        ApplicationInfo info;
        try {
            PackageManager packageManager = AlContext.appContext().getPackageManager();
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AlLog.e("Package '%s' not found, %s", packageName, e.getMessage());
            info = null;
        }
        return info;
    }

    public static boolean isAppInstalled(final String packageName) {
        return packageInfo(packageName) != null;
    }

    /**
     * The comparison is inclusive: an installed versionCode of 120 passes a minimum of 120 and
     * fails a minimum of 121.
     */
    public static boolean isAppInstalled(final String packageName, int minVersionCode) {
        PackageInfo packageInfo = packageInfo(packageName);
        return packageInfo != null && packageInfo.versionCode >= minVersionCode;
    }

    public static boolean launch(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                // setFlags replaces any flags the launch intent already had;
                // FLAG_ACTIVITY_NEW_TASK is what lets a non-activity context start the activity.
                launchIntent.setPackage(null);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launchIntent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
