/*
 * Makes the shell process run another installed app. attachBaseContext checks the process and the
 * host's signature, then extracts the host APK's native libraries for the current ABI. Next it
 * inserts a DexClassLoader over the host APK as the parent of the shell's class loader and merges
 * both APKs' resources into the base context. Last, it creates and attaches the host's
 * Application, kept in a static field. onCreate must come after that and forwards to the host
 * Application. initCore starts a core service, and isCoreInited looks for a process ending in
 * ':CoreManager'.
 */
package com.norbeto.shell;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pm.api.AppManager;
import com.pm.api.AppManagerHelper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import plugin.shell.PluginHost;
import plugin.shell.PluginService;
import com.m4399.hotfix.utils.ProcessUtils;
import plugin.shell.Reflect;

/**
 * 外壳SDK帮助类
 */
public class ShellHelper {

    /**
     * Stored before any process check, so it is set even when initialisation is skipped.
     */
    private static Context ctx;
    /**
     * Null when initialisation is skipped or the host is missing, which makes onCreate do nothing.
     */
    private static Application hostApplication;
    /**
     * Extracts only the entries whose names start with dirName, keeping each full path, so
     * lib/arm64-v8a/a.so lands at targetDir/lib/arm64-v8a/a.so. Each file is flushed and synced
     * before the next entry, and the finally block closes whatever an exception left open.
     */
    public static void upZipFile(String zipFile, File targetDir, String dirName) throws IOException {
        ZipFile apkZipFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            apkZipFile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = apkZipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String zipEntryName = zipEntry.getName();
                if (!zipEntryName.startsWith(dirName)) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    // make all directory
                    new File(targetDir, zipEntryName).mkdirs();
                } else {
                    File file = new File(targetDir, zipEntryName);
                    // Parent directories are created because an archive may list files without
                    // separate directory entries.
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                    in = apkZipFile.getInputStream(zipEntry);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }

                    out.flush();
                    out.getFD().sync();
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (apkZipFile != null) {
                apkZipFile.close();
            }
        }
    }
    /**
     * Builds Resources over a fresh AssetManager, adding each given APK path through addAssetPath
     * by reflection. It keeps the display metrics and configuration of res.
     */
    private static Resources createResource(final Resources res, final String...args)
            throws Exception
    {
        final AssetManager as = AssetManager.class.newInstance();
        final Method method = AssetManager.class.getMethod("addAssetPath", String.class);
        method.setAccessible(true);
        // Paths are added in argument order; the caller passes the host APK first, then the shell
        // APK.
        for(String s : args) method.invoke(as, s);
        return new Resources(as, res.getDisplayMetrics(), res.getConfiguration());
    }

    /**
     * Returns the native library directory for the class loader, or an empty string after any
     * failure.
     */
    private static String extractSo(Context context, ApplicationInfo applicationInfo) {
        try {
            File apkSoDir = new File(context.getFilesDir(), "hostSo");
            SharedPreferences preferences = context.getSharedPreferences("QuHe", Context.MODE_PRIVATE);
            File hostApkFile = new File(applicationInfo.sourceDir);
            Log.d("ShellHelper", "sp lastModified:" + preferences.getLong("lastModified", 0) + ", file lastModified:" + hostApkFile.lastModified());
            // Extraction is skipped when the saved 'lastModified' value equals the host APK's
            // modification time.
            if (preferences.getLong("lastModified", 0) == hostApkFile.lastModified()) {
                return apkSoDir.getAbsolutePath();
            }

            // Deletes the top-level files from an earlier extraction before unpacking again.
            apkSoDir.mkdirs();
            File[] listFiles = apkSoDir.listFiles();
            if(listFiles != null) {
                for (File file : listFiles) {
                    file.delete();
                }
            }
            String soEntryDir = "lib" ;
            // Only one ABI directory is extracted: arm64-v8a in a 64-bit process, otherwise
            // armeabi-v7a.
            if (ProcessUtils.INSTANCE.is64Process()) {
                soEntryDir += "/arm64-v8a";
            } else {
                soEntryDir += "/armeabi-v7a";
            }
            Log.d("ShellHelper", "upZipFile soEntryDir:" + soEntryDir);
            upZipFile(applicationInfo.sourceDir, apkSoDir, soEntryDir);
            return new File(apkSoDir, soEntryDir).getAbsolutePath();
        } catch (Throwable th) {
            Log.e("ShellHelper", "extractSo ", th);
            return "";
        }
    }

    /**
     * Must run from Application.attachBaseContext before onCreate. It returns early in a process
     * that is neither the QuHe process nor one of the two listed packages, and also when the host
     * is missing or signed differently. Any later failure while loading is rethrown as a
     * RuntimeException, which aborts startup.
     */
    public static void attachBaseContext(Context base, String hostPackageName) {
        ctx = base;
        ProcessUtils.INSTANCE.getProcessName();

        String pkgName = base.getPackageName();
        if (!ProcessUtils.INSTANCE.isQuHeProcess()) {
            boolean ignore = true;
            if (pkgName.equals("com.m4399.gamecenter.shell") || pkgName.equals("com.norbeto.demo.shell")) { // 外壳SDK独有的进程
                ignore = false;
            }

            if (ignore) {
                Log.w("ShellHelper", pkgName + ":壳内非趣核独有进程不进行初始化");
                return;
            }
        }

        try {
            ApplicationInfo hostApplicationInfo;
            try {
                PackageManager packageManager = base.getPackageManager();
                hostApplicationInfo = packageManager.getApplicationInfo(hostPackageName, 0);
                // A signature mismatch is turned into NameNotFoundException so it takes the same
                // path as an uninstalled host.
                if (packageManager.checkSignatures(base.getPackageName(), hostPackageName) != PackageManager.SIGNATURE_MATCH) {
                    throw new PackageManager.NameNotFoundException(hostPackageName + " signature mismatch");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("ShellHelper", e.getMessage() + ", 宿主没有安装直接忽略这次初始化");
                // Manager and plugin processes exit 200 ms later; any other process just returns
                // without a host Application.
                if (ProcessUtils.INSTANCE.isManagerProcess() || ProcessUtils.INSTANCE.isPluginProcess()) {
                    Log.w("ShellHelper","当前进程为:" + ProcessUtils.INSTANCE.getProcessName() + ", 200毫秒后结束进程");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    },200);
                }
                return;
            }

            ClassLoader originalClassLoader = ShellApplication.class.getClassLoader();

            String apkSoDir = extractSo(base, hostApplicationInfo);

            // Takes the shell loader's former parent as its own parent, giving the chain shell
            // loader, then host loader, then former parent. An empty library path leaves no native
            // directory.
            DexClassLoader dexClassLoader =  new DexClassLoader(hostApplicationInfo.sourceDir,
                    base.getCodeCacheDir().getCanonicalPath(), apkSoDir, originalClassLoader.getParent());
            Log.w("ShellHelper", "Host ClassLoader: " + dexClassLoader);
            // Rewrites the private parent field, so a class requested from the shell loader is
            // looked up in the host APK before the shell's own dex.
            Reflect.setField(originalClassLoader, "parent", dexClassLoader);
            Resources resources = createResource(base.getResources(), hostApplicationInfo.sourceDir, base.getApplicationInfo().sourceDir);
            // Swapping the base context's resources lets host code resolve its resource IDs
            // through the merged asset paths.
            Reflect.setField(base, "mResources", resources);

            // Runs after the class loader and resources are swapped but before the host
            // Application is created.
            PluginHost.init(base, hostPackageName);

            AppManagerHelper.Companion.setForceMode(AppManager.Mode.HOST);

            // Loaded through the host loader; attachBaseContext is protected, hence the reflective
            // call with the shell's base context.
            hostApplication = (Application) dexClassLoader.loadClass(hostApplicationInfo.className).newInstance();
            Reflect.invokeInstanceMethod(hostApplication, "attachBaseContext", base);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the core service
     */
    public static void initCore(Context context) {
        // Starts PluginService; a failure to start is only logged.
        try {
            Intent intent = new Intent(context, PluginService.class);
            context.startService(intent);
        } catch (Exception e) {
            Log.e("ShellHelper", "initCore " + e.toString());
        }
    }

    /**
     * Returns true if any running process visible to the caller starts with this package name and
     * ends with ':CoreManager', for example 'pkg:CoreManager'. A null list or any error gives
     * false.
     */
    public static boolean isCoreInited(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess != null && !TextUtils.isEmpty(appProcess.processName)) {
                    if (appProcess.processName.startsWith(context.getPackageName())) {
                        if (appProcess.processName.endsWith(":CoreManager")) {
                            return true;
                        }
                    }

                }
            }
        } catch (Throwable e) {
            Log.e("ShellHelper", "isCoreInited " + e.toString());
        }

        return false;
    }

    /**
     * Call only after attachBaseContext; it forwards to the host Application's onCreate, or does
     * nothing if none was created.
     */
    public static void onCreate() {
        if (hostApplication != null) {
            hostApplication.onCreate();
        }
    }

}
