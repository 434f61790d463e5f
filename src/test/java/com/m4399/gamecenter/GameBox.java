package com.m4399.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.framework.service2.ServiceRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

/**
 * Test helper: the game-box app (package com.m4399.gamecenter; its stand-in is under stubs/java) on
 * Robolectric. start() runs the box as a process of its own: its classes come from a class loader
 * of their own, so its statics (its service registry) are its own, and the shell reaches it only
 * through the binder that its TransmitProvider hands out, parcelled as between two processes.
 */
public final class GameBox {
    public static final String PKG = "com.m4399.gamecenter";

    /** Installs the box with the router activity that the shell's launcher intent resolves to. */
    public static void install(long versionCode) {
        PackageInfo box = new PackageInfo();
        box.packageName = PKG;
        box.setLongVersionCode(versionCode);
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = PKG;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(box);
        ComponentName router = new ComponentName(PKG, "com.m4399.gamecenter.box.BoxRouterActivity");
        packages.addActivityIfNotPresent(router);
        IntentFilter filter = new IntentFilter("com.m4399.gamecenter.action.ROUTER_STANDARD_JSON_RESULT");
        filter.addCategory("com.m4399.gamecenter.category.PORTRAIT");
        packages.addIntentFilterForActivity(router, filter);
    }

    /** A new shell process: drops the proxies that an earlier test left in the shell's registry. */
    public static void newShellProcess() throws Exception {
        Field services = ServiceRegistry.class.getDeclaredField("SERVICE");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
        Field factory = ServiceRegistry.class.getDeclaredField("serviceProxyFactory");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** Starts a new shell process and the box's process with its TransmitProvider. */
    public static void start() throws Exception {
        newShellProcess();
        URL classes = new File("target/classes").toURI().toURL();
        ClassLoader box = new URLClassLoader(new URL[]{classes}, GameBox.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.framework.") && !name.startsWith("com.m4399.gamecenter.")) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> type = findLoadedClass(name);
                    return type != null ? type : findClass(name);
                }
            }
        };
        // The box's registry serves locally in the process it runs in.
        Application app = RuntimeEnvironment.getApplication();
        Object process = box.loadClass("com.framework.utils.ProcessUtil")
                .getMethod("getCurProcessName", Context.class).invoke(null, app);
        box.loadClass(ServiceRegistry.class.getName()).getField("mainPackageName").set(null, process);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = PKG + ".provider.TransmitProvider";
        Robolectric.buildContentProvider(box.loadClass("com.m4399.gamecenter.provider.TransmitProvider")
                .asSubclass(ContentProvider.class)).create(provider);
    }
}
