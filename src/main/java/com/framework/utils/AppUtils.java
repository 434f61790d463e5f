/*
 * Static helpers for app and package queries, process checks and main-thread scheduling. Most of
 * them get their Context from AH.getApplication. Application and package info are cached in static
 * fields after the first successful lookup. A lazily created main-looper Handler is shared by the
 * runOnUiThread overloads and cancelRunnable.
 */
package com.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

import timber.log.Timber;

/**
 * 应用信息相关的工具方法
 */
@SuppressWarnings("deprecation")
public class AppUtils {

  /**
   * Filled by getApplicationMetaInfo and getPackageInfo on success. A failed lookup leaves them
   * null, so the next call tries again.
   */
  static ApplicationInfo applicationMetaInfo;
  static PackageInfo packageInfo;

  protected final static String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

  /**
   * 返回前台的应用
   */
  public static String getRunningPackageName() {
    // Any failure in the usage-stats lookup is logged and gives the empty string, never null.
    String foregroundPackageName = "";
    try {
      foregroundPackageName = UsageStatsUtils.getRunningPackageName(AH.getApplication());
    } catch (Throwable t) {
      Timber.e(t, t.toString());
    }
    return foregroundPackageName;
  }

  /**
   * 根据应用程序包名获取应用程序图标
   *
   * @param packageName String
   * @return Drawable
   */
  public static Drawable getRunningPackageIcon(String packageName) {
    // Returns null when the package is not installed or the lookup throws.
    try {
      PackageManager mPackageManager = AH.getApplication().getPackageManager();
      if (null != mPackageManager) {
        return mPackageManager.getApplicationIcon(packageName);
      }
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    catch (Exception e) { e.printStackTrace(); }
    return null;
  }

  /**
   * True only when the launching intent has a non-empty action that begins with startsWith.
   */
  public static boolean checkIntentStartsWith(Activity activity, String startsWith){
    Intent intent = activity.getIntent();
    if(TextUtils.isEmpty(intent.getAction()) == false 
        && intent.getAction().startsWith(startsWith)){
      return true;
    }
    return false;
  }

  public static Drawable getIconDrawableByPackageName(String packageName) {
    Drawable iconDrawable = null;
    try {
      PackageManager pm = AH.getApplication().getPackageManager();
      if (pm != null) {
        iconDrawable = pm.getApplicationIcon(packageName);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Timber.w(e);
    } catch (Throwable e) {
      Timber.w(e);
    }
    return iconDrawable;
  }

  public static Bitmap getIconBitmapByPackageName(String packageName) {
    // Relies on BitmapUtils to handle the null drawable that comes back for an unknown package.
    return BitmapUtils.drawable2Bitmap(getIconDrawableByPackageName(packageName)); 
  }

  /**
   * 尝试关闭当前应用，要跳转到launcher activity
   */
  public static void killCurrentProcess() {
    // Sends the user to the home screen first, then ends the VM with System.exit(0). The
    // startActivity request is made before the exit.
    Context app = AH.getApplication();
    Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
    mHomeIntent.addCategory(Intent.CATEGORY_HOME);
    mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    app.startActivity(mHomeIntent);
    System.exit(0);
  }

  /**
   * 根据当前进程的pid，判断当前进程是否是packageName 所指定的进程
   * @param packageName
   * @return
   */
  public static boolean checkCurrentProcess(String packageName) {
    // Matches both the current pid and the process name. It returns false when the system gives no
    // process list or no entry matches.
    ActivityManager mActivityManager = (ActivityManager) AH.getApplication().getSystemService(
        Context.ACTIVITY_SERVICE);
    List<RunningAppProcessInfo> pis = mActivityManager.getRunningAppProcesses();
    if (pis != null) {
      int pid = android.os.Process.myPid();
      for (final RunningAppProcessInfo procInfo : pis) {
        if (procInfo.pid == pid && packageName.equals(procInfo.processName)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 获取当前手机上所有的浏览器，包括qq
   * 
   * @return must not null
   */
  public static String getBrowserPackages() {
    // Any activity able to VIEW a web URL counts as a browser.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("http://www.google.com"));
    PackageManager pm = AH.getApplication().getPackageManager();
    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

    // Each package is followed by a comma. For packages a and b the result is "a,b,", plus the
    // QQ_PACKAGE_NAME value at the end when that package is installed.
    StringBuilder builder = new StringBuilder();
    for (ResolveInfo info : list) {
      builder.append(info.activityInfo.packageName);
      builder.append(",");
    }

    // 检测是否安装了QQ
    if (isQQInstalled(AH.getApplication())) {
      builder.append(QQ_PACKAGE_NAME);
    }

    return builder.toString();
  }

  /**
   * 检测是否已安装QQ
   * 
   * @return
   */
  public static boolean isQQInstalled(Context context) {
    // Installed means getPackageInfo finds the package. NameNotFoundException is the not-installed
    // case and is ignored.
    boolean hasQQ = false;
    PackageInfo pkgInfo = null;
    PackageManager pkgManager = context.getPackageManager();
    try {
      pkgInfo = pkgManager.getPackageInfo(QQ_PACKAGE_NAME, 0);
    } catch (PackageManager.NameNotFoundException e) {
    }
    if (pkgInfo != null) {
      hasQQ = true;
    }
    return hasQQ;
  }

  /**
   * 获得进程名
   */
  public static String getCurProcessName(Context context) {
    return ProcessUtil.getCurProcessName(context);
  }

  public static boolean isAfterP(){
    // True from API 28 upward, because O_MR1 is API 27.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
  }
  
  /**
   * Requests GET_META_DATA so the manifest meta-data is included. Returns null if the own package
   * cannot be found.
   */
  public static ApplicationInfo getApplicationMetaInfo() {
    if (applicationMetaInfo != null) {
      return applicationMetaInfo;
    }
    try {
      Application app = AH.getApplication();
      applicationMetaInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
      return applicationMetaInfo;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static PackageInfo getPackageInfo() {
    if (packageInfo != null) {
      return packageInfo;
    }
    try {
      Application app = AH.getApplication();
      packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
      return packageInfo;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Volatile so a Handler created on one thread is seen by others. It is created on first need and
   * bound to the main looper.
   */
  static volatile Handler uiThreadHandler;

  public static void runOnUiThread(Runnable runnable) {
    // 已经是主线程
    if (Looper.myLooper() == Looper.getMainLooper()) {
      // Already on the main thread, so it runs synchronously before this method returns.
      runnable.run();
    }
    // 非主线程
    else {
      if (uiThreadHandler == null) {
        uiThreadHandler = new Handler(Looper.getMainLooper());
      }

      uiThreadHandler.post(runnable);
    }
  }

  /**
   * Always posts, even on the main thread, so the runnable runs no sooner than delayMilloseconds
   * later.
   */
  public static void runOnUiThread(Runnable runnable, long delayMilloseconds) {
    if (uiThreadHandler == null) {
      uiThreadHandler = new Handler(Looper.getMainLooper());
    }

    uiThreadHandler.postDelayed(runnable, delayMilloseconds);
  }

  /**
   * Removes only pending posts of this runnable. It does nothing if no post was ever made, since
   * the handler is still null then.
   */
  public static void cancelRunnable(Runnable runnable) {
    if (uiThreadHandler != null) {
      uiThreadHandler.removeCallbacks(runnable);
    }
  }
}
