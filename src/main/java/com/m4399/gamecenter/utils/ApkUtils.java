/*
 * Static helpers that read values from the application's startup config extra info and ask the
 * package manager about installed packages. The two package lookups log a NameNotFoundException
 * through Timber and then return a fallback: 0 from getApkLastModifyDate and null from
 * getPackageInfo.
 */
package com.m4399.gamecenter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.framework.utils.NumberUtils;
import com.m4399.framework.BaseApplication;

import java.io.File;

import timber.log.Timber;

public class ApkUtils {

	public static String getApkOriginChannel() {
		return (String) BaseApplication.getApplication().getStartupConfig()
				.getExtraInfo("apkChannel");
	}

	public static String getStartupConfigExtraInfo(String key) {
		return (String) BaseApplication.getApplication().getStartupConfig()
				.getExtraInfo(key);
	}

	/**
	 * Parses the "gaosu_game_id" extra through NumberUtils.toInt.
	 */
	public static int getGaosuGameId() {
		return NumberUtils.toInt(getStartupConfigExtraInfo("gaosu_game_id"));
	}

	public static long getApkLastModifyDate(Context mContext) {

		// apkPath holds the package name of the given context, so the lookup always resolves the
		// running app itself.
		String apkPath = mContext.getPackageName();
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(apkPath, 0);
			// sourceDir is the path of the installed APK; File.lastModified gives milliseconds
			// since the epoch, or 0 when the file cannot be read.
			return new File(info.sourceDir).lastModified();
		} catch (PackageManager.NameNotFoundException e) {
			Timber.e(e);
			return 0;
		}
	}

	/**
	 * apkPath is passed on as a package name with flags 0, so no optional sections are filled in;
	 * an uninstalled package gives null.
	 */
	public static PackageInfo getPackageInfo(Context context, String apkPath) {
		try {
			PackageManager packageManager = context.getPackageManager();
			return packageManager.getPackageInfo(apkPath, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Timber.e(e);
		}
		return null;
	}
}
