/*
 * Installs the crash handler, lets a new thread die with an uncaught exception, and expects
 * exactly one file whose name starts with "Crash_" in today's log directory, as LoggerUtils
 * computes it for the Robolectric application.
 */
package com.framework.exception;

import static org.junit.Assert.assertEquals;

import com.framework.utils.LoggerUtils;
import com.m4399.framework.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CrashHandlerTest {

    // The main looper is not idled: under the paused looper the main-loop hook never returns.
    @Test
    public void uncaughtExceptionWritesCrashLog() throws Exception {
        // init has to run before the thread starts so the handler is in place when the exception
        // goes uncaught.
        CrashHandler.getInstance().init();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // The uncaught-exception handler runs on the dying thread itself, so join also waits for
        // the crash log to be written before the directory is listed.
        thread.join();
        File dir = new File(LoggerUtils.getTodayLogFilePath(RuntimeEnvironment.getApplication(), ""));
        File[] logs = dir.listFiles((d, name) -> name.startsWith("Crash_"));
        assertEquals(1, logs.length);
    }
}
