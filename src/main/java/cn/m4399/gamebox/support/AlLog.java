/*
 * Logging front end whose methods all write through Log.e or Log.wtf under one shared tag,
 * prefixing the thread id and the calling class and method. Output from v depends on DEBUG, which
 * init fixes; output from d depends on LogLevel, which debuggable(boolean) sets.
 */
package cn.m4399.gamebox.support;

import android.util.Log;

import java.util.Locale;

public class AlLog {
    private static String TAG;
    private static boolean DEBUG;
    private static int LogLevel;

    static void init(String tag, String buildType) {
        TAG = tag.toUpperCase();
        // AlContext passes "release", so in that path DEBUG comes only from the system log
        // property for the upper-cased tag.
        DEBUG = Log.isLoggable(TAG, Log.VERBOSE) || "debug".equalsIgnoreCase(buildType);
    }

    public static boolean debuggable() {
        return DEBUG;
    }

    /**
     * Until this is called, LogLevel stays 0, which is below Log.DEBUG, so d messages print by
     * default; passing false sets VERBOSE or INFO, and only INFO silences d.
     */
    static void debuggable(boolean turnOnLog) {
        if (turnOnLog) {
            LogLevel = Log.DEBUG;
        } else {
            LogLevel = DEBUG ? Log.VERBOSE : Log.INFO;
        }
    }

    public static void v(Object msg) {
        if (DEBUG) {
            Log.e(TAG, buildMessage("%s", msg == null ? "null" : msg.toString()));
        }
    }

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.e(TAG, buildMessage(format, args));
        }
    }

    public static void d(Object msg) {
        if (LogLevel <= Log.DEBUG) {
            Log.e(TAG, buildMessage("%s", msg == null ? "null" : msg.toString()));
        }
    }

    public static void d(String format, Object... args) {
        if (LogLevel <= Log.DEBUG) {
            Log.e(TAG, buildMessage(format, args));
        }
    }

    public static void e(Object msg) {
        Log.e(TAG, buildMessage("%s", msg == null ? "null" : msg.toString()));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    public static void i(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), t);
    }

    public static void wtf(String format, Object... args) {
        Log.wtf(TAG, buildMessage(format, args));
    }

    public static void wtf(Throwable t, String format, Object... args) {
        Log.wtf(TAG, buildMessage(format, args), t);
    }

    /**
     * A varargs call with no arguments passes an empty array, not null, so the format string is
     * still run through String.format.
     */
    private static String buildMessage(String format, Object... args) {
        if (args != null) {
            format = String.format(Locale.US, format, args);
        }

        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();

        String caller = "<unknown>";
        // Starts at index 2 and skips AlLog's own frames to reach the first outside caller; a
        // frame in a.b.Outer$Inner.run becomes Inner.run, giving for example "[1] Inner.run:
        // text".
        for (int i = 2; i < trace.length; i++) {
            if (trace[i].getClassName().equals(AlLog.class.getName())) {
                continue;
            }
            String callingClass = trace[i].getClassName();
            callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
            callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

            caller = callingClass + "." + trace[i].getMethodName();
            break;
        }
        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(), caller, format);
    }
}
