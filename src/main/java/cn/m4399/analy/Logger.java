/*
 * Writes logs to the Android log under one tag, filtered by level. log drops messages below
 * logLevel and formats the rest through formatMessage. formatMessage prefixes the thread name and
 * the first calling class and method outside Logger. logError and logThrowable are shortcuts at
 * ERROR level; logThrowable also includes the full stack trace.
 */
package cn.m4399.analy;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * <p/>
 * 手机控制台输出工具类，用来输出日志
 */
public abstract class Logger {

    /**
     * 输出日志的最低级别
     */
    public static int logLevel = Log.WARN;

    public static String formatMessage(final String msg, final Object... objects) {
        int length = objects.length;
        String localeFormat;
        String format = "";

        // With no arguments the message is used word for word, so a literal % needs no escaping.
        // If formatting with arguments fails, the text is left empty.
        if (0 == length) {
            format = msg;
        } else {
            try {
                localeFormat = String.format(
                        Locale.CHINA,
                        msg, objects);
                format = localeFormat;
            } catch (final Exception ignored) {
            }
        }
        StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        String className = "<unknown>";
        StackTraceElement traceElement;
        {
            // The scan starts at frame 3 and takes the first frame whose class is not Logger; if
            // none is found, the label stays "<unknown>".
            int i = 3;
            while (i < stackTrace.length) {
                traceElement = stackTrace[i];
                if (!traceElement.getClassName().equals(Logger.class.getName())) {
                    String name = traceElement.getClassName();
                    // Package and outer-class names are removed: a frame in a.b.Outer$Inner with
                    // method run gives "Inner.run", and a name without '$' keeps the whole simple
                    // name.
                    String prefix = name.substring(name.lastIndexOf('.') + 1);

                    int end = prefix.lastIndexOf('$');
                    className = prefix.substring(end + 1) + "." + traceElement.getMethodName();
                    break;
                }
                i = i + 1;
            }
        }
        // The result looks like "[main] Inner.run: text". An empty string is returned if this
        // formatting fails.
        String msg1 = "[%s] %s: %s";
        Object[] objects1 = {Thread.currentThread().getName(), className, format};
        String result = "";
        try {
            result = String.format(
                    Locale.CHINA,
                    msg1,
                    objects1);
        } catch (final Exception ignored) {
        }
        return result;
    }

    /**
     * error日志输出.
     *
     * @param o the info
     */
    public static void logError(final Object o) {
        if (o == null) {
            return;
        }

        // Passing no arguments stops o.toString() from being treated as a format string.
        Object[] objects = {};
        Logger.log(Log.ERROR, o.toString(), objects);
    }

    /**
     * 按级别输出日志
     *
     * @param l    日志级别
     * @param msg  格式字符串
     * @param args 格式参数
     */
    public static void log(final int l, final String msg, final Object... args) {
        // Android levels rise from VERBOSE to ASSERT, so with the default WARN only WARN, ERROR
        // and ASSERT are printed.
        if (l < logLevel) {
            return;
        }

        String msg1 = formatMessage(msg, args);
        Log.println(l, "Analytics", msg1);
    }

    /**
     * 输出异常的堆栈信息
     *
     * @param e 需要输出的异常实例
     */
    public static void logThrowable(final Throwable e) {
        if (e == null) {
            return;
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        e.printStackTrace(printWriter);
        log(Log.ERROR, "============ printStackTrace ============\n %s", stringWriter.toString());
    }
}
