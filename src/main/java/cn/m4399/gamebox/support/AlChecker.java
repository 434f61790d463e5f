/*
 * Answers yes/no questions about the device for the rest of the support code: whether a given
 * package is installed, whether an intent or action resolves to an activity, whether an activity
 * is still usable, whether a network is up, and whether runtime permissions are held. Every check
 * except the two activity ones reads the shared context from AlContext, so AlContext.init must run
 * first.
 */
package cn.m4399.gamebox.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

public class AlChecker {
    public static final String PKG_MOBILE_QQ = "com.tencent.mobileqq";
    public static final String PKG_WECHAT = "com.tencent.mm";
    public static final String GAME_CENTER_PKG_NAME = "com.m4399.gamecenter";
    public static final String PKG_SINA_WEIBO = "com.sina.weibo";

    public static boolean isGameBoxInstalled() {
        return isAppInstalled(GAME_CENTER_PKG_NAME);
    }

    public static boolean isQQInstalled() {
        return isAppInstalled(PKG_MOBILE_QQ);
    }

    public static boolean isWechatInstalled() {
        return isAppInstalled(PKG_WECHAT);
    }

    public static boolean isWeiBoInstalled() {
        return isAppInstalled(PKG_SINA_WEIBO);
    }

    /**
     * Uses App.applicationInfo, which logs an error and returns null for an unknown package, so a
     * missing app gives false plus a log line.
     */
    private static boolean isAppInstalled(final String packageName) {
        return App.applicationInfo(packageName) != null;
    }

    public static boolean isIntentSupported(final Intent intent) {
        return intent.resolveActivity(AlContext.appContext().getPackageManager()) != null;
    }

    public static boolean isActionSupported(final String action) {
        return !TextUtils.isEmpty(action) && isIntentSupported(new Intent(action));
    }

    /**
     * A null packageName leaves the intent open to any app; a null or empty action returns false
     * before any lookup.
     */
    public static boolean isActionSupported(final String action, final String packageName) {
        if (!TextUtils.isEmpty(action)) {
            final Intent intent = new Intent(action);
            intent.setPackage(packageName);
            return isIntentSupported(intent);
        }
        return false;
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * A null context or any non-Activity context, such as the application context, gives false
     * because instanceof fails.
     */
    public static boolean isActivityValid(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    public static boolean isNetworkValid() {
        ConnectivityManager cm = (ConnectivityManager) AlContext.appContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * Below Android M every call returns true without asking; from M on, the first denied
     * permission returns false, and an empty list returns true.
     */
    static boolean isPermissionGranted(String... permissions) {
        if (higherAndroidM()) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(AlContext.appContext(), permission)
                        == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean higherAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
