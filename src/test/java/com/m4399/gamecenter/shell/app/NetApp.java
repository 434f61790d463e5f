package com.m4399.gamecenter.shell.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.framework.database.FrameworkDatabaseAccess;
import com.framework.exception.CrashHandler;
import com.framework.manager.cache.HttpCacheManager;
import com.framework.utils.RefInvoker;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * For the network tests, on the app that Robolectric starts from the manifest (FastPlayShellApp):
 * each test runs as a new process of the app, but static fields live on in Robolectric's sandbox,
 * so the singletons holding an earlier test's database, cache files and host choice are dropped.
 */
public class NetApp extends ExternalResource {
    @Override
    protected void before() {
        // Tests run the main looper by hand; the crash handler's nested Looper.loop(), posted there
        // when an earlier test installed it, would never return, so its posts are dropped.
        ((Handler) RefInvoker.getFieldValue(CrashHandler.getInstance(), "mMainHandler"))
                .removeCallbacksAndMessages(null);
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
