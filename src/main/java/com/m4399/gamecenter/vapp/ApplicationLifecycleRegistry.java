/*
 * Collects ApplicationLifecycle implementations named in the app's manifest meta-data and forwards
 * application callbacks to them. attachBaseContext must run first. It reads the meta-data, creates
 * each matching class through its public no-arg constructor, adds it to the observer list and then
 * calls its attachBaseContext. onCreate replays to the same list. onPluginCreate then reaches only
 * the PluginApplicationLifecycle instances, clears the list and sets the shared INSTANCE to null.
 */
package com.m4399.gamecenter.vapp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.framework.utils.AppUtils;
import com.m4399.gamecenter.lifecycler.ApplicationLifecycle;
import com.m4399.gamecenter.lifecycler.PluginApplicationLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

@Deprecated
public class ApplicationLifecycleRegistry implements ApplicationLifecycle {

    private static final String TAG = "ApplicationLifecycleRegistry";
    /**
     * The shared entry point; it is null after onPluginCreate, so later readers get null.
     */
    public static ApplicationLifecycleRegistry INSTANCE = new ApplicationLifecycleRegistry();

    /**
     * Filled only by attachBaseContext and emptied by onPluginCreate; its order follows the
     * iteration order of the meta-data keys.
     */
    private List<ApplicationLifecycle> observer = new ArrayList<>();

    @Override
    public void attachBaseContext(Application context) {
        String processName = AppUtils.getCurProcessName(context);
        try {
            String pkg = context.getPackageName();
            // In a process whose name contains "shell", meta-data is read from the package
            // com.m4399.gamecenter instead of the running one.
            if (processName.contains("shell")) {
                pkg = "com.m4399.gamecenter";
            }
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle == null) {
                // No meta-data means no observers, and the dispatch loop below is skipped too.
                return;
            }
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                // Every key with this prefix is instantiated here, unless it names a process after a dot.
                if (key.startsWith("application.lifecycle") && !key.startsWith("application.lifecycle.")) {
                    // The meta-data value must be a fully qualified class name implementing
                    // ApplicationLifecycle with a public no-arg constructor.
                    Class<?> aClass = Class.forName(bundle.getString(key));
                    ApplicationLifecycle lifecycle = (ApplicationLifecycle) aClass.getConstructor().newInstance();
                    observer.add(lifecycle);
                    continue;
                }

                // Matches only the exact current process name, e.g.
                // "application.lifecycle.com.m4399.gamecenter:push" in the process
                // "com.m4399.gamecenter:push".
                if (key.equals("application.lifecycle." + processName)) { //监听自己进程的生命周期

                    Class<?> aClass = Class.forName(bundle.getString(key));
                    ApplicationLifecycle lifecycle = (ApplicationLifecycle) aClass.getConstructor().newInstance();
                    observer.add(lifecycle);
                }
            }
        } catch (Exception e) {
            // Any exception stops the scan, but observers added before it are still notified
            // below.
            Timber.e(e);
        }
        for (ApplicationLifecycle lifecycle : observer) {
            lifecycle.attachBaseContext(context);
            Timber.tag(TAG).d(lifecycle.getClass().getSimpleName() + ":attachBaseContext");
        }
    }

    @Override
    public void onCreate(Application context) {
        for (ApplicationLifecycle lifecycle : observer) {
            lifecycle.onCreate(context);
            Timber.tag(TAG).d(lifecycle.getClass().getSimpleName() + ":onCreate");
        }
    }

    /**
     * The last callback in the sequence: it clears the observers and nulls INSTANCE, so it must
     * come after onCreate.
     */
    public void onPluginCreate(Application context) {
        for (ApplicationLifecycle lifecycle : observer) {
            if (lifecycle instanceof PluginApplicationLifecycle) {
                PluginApplicationLifecycle plugin = (PluginApplicationLifecycle) lifecycle;
                plugin.onPluginCreate(context);
                Timber.tag(TAG).d(lifecycle.getClass().getSimpleName() + ":onPluginCreate");
            }
        }
        observer.clear();
        INSTANCE = null;
    }


}
