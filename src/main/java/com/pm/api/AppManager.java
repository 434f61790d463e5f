/*
 * Declares the engine's whole surface as one interface with no default methods, so an implementer
 * supplies every member. Beside the Application hooks, the members cover installs and removal,
 * starting and killing games, shortcut and permission checks, per-package files and game-data
 * transfer, and callbacks arrive through the register methods. Many queries have overloads that
 * add a Bundle or a user name to the package name.
 */
package com.pm.api;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.pm.api.compat.login.OAuthCallback;
import com.pm.api.core.AppCallback;
import com.pm.api.intercept.Interceptor;
import com.pm.api.stack.StackCallBack;
import com.pm.api.transfer.TransferCallBack;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import hotfix.Logger;

/**
 * The virtual-app engine's API. AppManagerHelper implements it and forwards each call to the
 * engine's implementation, com.pm.api.DefaultAppManager.
 */
public interface AppManager {

    /**
     * HOST is the only constant, and attachBaseContext and setTheForceMode are the two members
     * that take a Mode.
     */
    enum Mode { HOST }

    void attachBaseContext(Application app, String launchActivity, String hostPackageName, String shellPackageName, Mode mode);

    void onCreate(Application app);

    List<String> getRunningApps(int status);

    void createShortcut(Context activityContext, String gamePkgName, Intent intent);

    boolean isShortcutExit(String gamePkgName);

    long space(String packageName);

    boolean is64Bit(String packageName);

    /**
     * A CRC32 checksum is an unsigned 32-bit value, so it needs a long: 0xFFFFFFFF is 4294967295,
     * above Integer.MAX_VALUE.
     */
    long fileCRC32(File apkFile);

    /**
     * getAppCallback returns the same AppCallback type, whose methods all default to doing
     * nothing, so an implementer overrides only the hooks it needs.
     */
    void registerAppCallback(AppCallback callback);

    void setAppId(String appId);

    void install(String packageName, String apkPath, Bundle extraInfo);

    void uninstall(String packageName);

    void startProcess(String packageName, boolean init);

    /**
     * Takes a label and a Bitmap on top of what createShortcut takes, and isShortcutExit has a
     * matching overload that also takes the label.
     */
    void createShortcutWithLabel(Context activityContext, String label, Bitmap bitmap, String gamePkgName, Intent intent);

    boolean isShortcutExit(String gamePkgName, String label);

    int shortCutPermissionCheck();

    boolean killAllProcessInBg();

    boolean permissionCheck(String permission);

    void killCoreManagerProcess();

    void permissionRequest(Context activityContext);

    List<String> getAllGame();

    void registerServiceIH(String serviceName, String methodName, Interceptor interceptor);

    boolean hasOldGameData(String packageName);

    /**
     * deleteOldGameData and oldGameDataSpace take a list of package names at once, while
     * hasOldGameData checks a single package.
     */
    void deleteOldGameData(List<String> packageNames);

    long oldGameDataSpace(List<String> packageNames);

    void killAllGameProcess();

    ActivityInfo getLauncherActivityInfo(String packageName);

    boolean isAppRunning(String packageName);

    List<String> getAllGame(boolean inShell);

    Intent getStartIntent(String packageName, Bundle gameBundle);

    void start(String packageName, Bundle gameBundle, boolean checkPermission, int[] flags);

    Intent getStartIntentByIntent(Intent gameIntent);

    void startByIntent(Intent gameIntent);

    void startForResultByIntent(Intent gameIntent, int requestCode);

    /**
     * UpgradeChecker.notifyRemoteShell calls this in test mode when the server version is not
     * newer, passing the loaded plugin config's pkg, versionCode, version and md5.
     */
    void notifyUpgrade(String pkg, int versionCode, String versionName, String md5);

    int installModePre(int cpuBit, int recommendBit);

    int installMode(String packageName);

    void setTheForceMode(Mode mode);

    void killAppByPkg(String packageName);

    /**
     * isAppRunningWithUser and getStartParamWithUser add a user name in the same way.
     */
    void killAppByPkgWithUser(String packageName, String userName);

    Bundle getGameDataFiles(String packageName);

    String getGameLabel(String pkg);

    String getRealPath(String path);

    Bitmap getGameBitmap(String pkg);

    boolean isMiniGame(String pkg);

    /**
     * killMiniGame, killAllGameProcess2 and finishAllMiniGameActivity each take a keepPkgs list of
     * package names.
     */
    void killMiniGame(List<String> keepPkgs);

    void killAllGameProcess2(List<String> keepPkgs);

    void killAllProcess();

    Logger getLogger();

    void addWhitePackageName(String packageName);

    void addWhitePackageNamePrefix(String packageName);

    boolean isGoogleFrameInstalled();

    boolean isInstall(String packageName);

    /**
     * This overload declares the checked PackageManager.NameNotFoundException, which Java callers
     * must catch or rethrow, while the Bundle overload further down declares none.
     */
    PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException;

    void registerExceptionHandler(Thread.UncaughtExceptionHandler handler);

    String getVersionName();

    int getVersionCode();

    String getPackageName();

    /**
     * Apk, zip, obb and fix-dex files each come in three forms, File, ParcelFileDescriptor and
     * RandomAccessFile, through the generate...File, generate...FD and generate...RandomAccessFile
     * members. Apk and zip are keyed by package name and cpuBit, obb adds an obbName, and fix-dex
     * takes only a version name.
     */
    File generateApkFile(String packageName, int cpuBit);

    ParcelFileDescriptor generateApkFD(String packageName, int cpuBit);

    RandomAccessFile generateApkRandomAccessFile(String packageName, int cpuBit);

    RandomAccessFile generateZipRandomAccessFile(String packageName, int cpuBit);

    RandomAccessFile generateFixDexRandomAccessFile(String versionName);

    RandomAccessFile generateObbRandomAccessFile(String packageName, String obbName, int cpuBit);

    void registerInstallingActivity(Intent intent);

    File generateAppDataPath(String packageName);

    /**
     * space, isInstall, uninstall, isAppRunning and getPackageInfo also have an overload that adds
     * a Bundle.
     */
    File generateAppDataPath(String packageName, Bundle bundle);

    ParcelFileDescriptor generateObbFD(String packageName, String obbName, int cpuBit);

    File generateObbFile(String packageName, String obbName, int cpuBit);

    String getAppObbPath(String packageName, int cpuBit);

    ParcelFileDescriptor generateZipFD(String packageName, int cpuBit);

    File generateZipFile(String packageName, int cpuBit);

    File generateFixDexFile(String versionName);

    void setUdId(String udId);

    ParcelFileDescriptor generateFixDexFD(String versionName);

    Bundle getStartParam(String packageName);

    PackageInfo getPackageInfo(String packageName, Bundle bundle);

    void startShellApp(Context context, String shellPackageName);

    void uploadLog(String log);

    boolean deleteApk(String pkg, boolean is64App);

    AppCallback getAppCallback();

    Bundle getStartParam();

    void installGoogleFrame();

    void preLoadGoogleFrame();

    Drawable getPreviewDrawable();

    void setPreviewDrawable(Drawable drawable);

    void finishAllMiniGameActivity(List<String> keepPkgs);

    void finishAllActivity(String packageName);

    boolean isAppRunning(String packageName, Bundle bundle);

    boolean isAppRunningWithUser(String packageName, String userName);

    Bundle getStartParamWithUser(String pkg, String userName);

    long space(String packageName, Bundle bundle);

    boolean isInstall(String packageName, Bundle bundle);

    void uninstall(String packageName, Bundle bundle);

    void clearAppData(String packageName);

    void preStartPlugin(String packageName);

    void registerStackCallBack(StackCallBack callback);

    void stopTransform(boolean stop);

    String generateGoogleFrameZipPath();

    /**
     * A Handler.Callback's handleMessage returns true once it has handled a message, and then the
     * Handler does not call its own handleMessage.
     */
    void registerHandlerCallback(int what, Handler.Callback callback);

    boolean startInstalling(Context context, String path, String pkg, int version);

    void updateStartParam(String pkg, Bundle bundle);

    void registerGameLoginCallback(OAuthCallback callback);

    void registerLogger(Logger logger);

    void showLog();

    void setUpgradeInfo(String url, Bundle param);

    /**
     * Each game-data transfer call takes a TransferCallBack first. Of these,
     * transformWithWritePermission returns a long and userDateZip returns a String, and the rest
     * return nothing.
     */
    void transformInWithWritePermission(TransferCallBack callback, String packageName, long totalSize, int cpuBit);

    long transformWithWritePermission(TransferCallBack callback, String packageName, int cpuBit);

    String userDateZip(TransferCallBack callback, String packageName, int cpuBit);

    void unZipUserData(TransferCallBack callback, String packageName, int cpuBit);

    /**
     * A ContentProviderClient keeps its provider referenced until the caller closes it, or calls
     * release before API 24.
     */
    ContentProviderClient acquireContentProviderClient(String name);

    ContentProviderClient acquireUnstableContentProviderClient(String name);

    void transferGameData(TransferCallBack callback, List<String> packages, boolean deleteOldData, boolean needCheck);

    void transferHostShellGame(TransferCallBack callback, String packageName, int cpuBit);
}
