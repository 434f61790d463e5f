package com.m4399.gamecenter.shell.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.framework.database.FrameworkDatabaseAccess;
import com.framework.exception.CrashHandler;
import com.framework.manager.cache.HttpCacheManager;

import com.framework.swapper.ApplicationSwapper;
import com.framework.swapper.interfaces.IHttpUserAgent;
import com.framework.swapper.interfaces.IServerHostManager;
import com.framework.swapper.interfaces.IStartupConfig;
import com.framework.swapper.interfaces.IStatEvent;
import com.framework.utils.RefInvoker;
import com.m4399.framework.BaseApplication;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * For the network tests: joins the app's host manager, startup config, agent and stat sink to
 * the framework the way FastPlayShellApp does (FastPlayShellApp is not in the build yet).
 */
public class NetApp extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Tests run the main looper by hand; the crash handler's nested Looper.loop() posted
        // there would never return, so its posts are dropped.
        ((Handler) RefInvoker.getFieldValue(CrashHandler.getInstance(), "mMainHandler"))
                .removeCallbacksAndMessages(null);
        ApplicationSwapper.getInstance().register(this);
        // Each test starts the app as a new process, but static fields live on in Robolectric's
        // sandbox: the singletons holding an earlier test's database and cache files are dropped.
        for (Class<?> type : new Class<?>[]{FrameworkDatabaseAccess.class, HttpCacheManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        ServerHostManager.getInstance().resetApiServerHost();
    }

    @Override
    public IStartupConfig getStartupConfig() {
        return StartupConfig.INSTANCE;
    }

    @Override
    public IServerHostManager getServerHostManager() {
        return ServerHostManager.getInstance();
    }

    @Override
    public IHttpUserAgent getHttpAgent() {
        return GameCenterHttpAgent.INSTANCE;
    }

    @Override
    public IStatEvent getStatEvent() {
        return StatEvent.INSTANCE;
    }

    /** Runs the main looper until done() holds (at most 15 s). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
