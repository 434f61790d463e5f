/*
 * Keeps an in-memory, synchronized list of at most 2000 log lines, each also sent to Timber at
 * verbose level. Ordinary entries get a timestamp, thread id and the gap since the previous
 * stamped entry; head entries go unstamped to the front. getLog drains the list into one string,
 * and writeToFile dumps that string to a file under the logs directory on a new thread. Helpers
 * render arrays, Intents, Bundles and Throwables as text, append a capped logcat dump, and record
 * the caller's file, method and line when LOGFUNC_ENABLE is set.
 */
package com.framework.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import timber.log.Timber;

public class LogUtil {
    /**
     * Upper bound on list entries; one extra add triggers a single removal, so the size never
     * stays above this.
     */
    private static final int MAX_LOGS = 2000;
    /**
     * Character cap for the logcat text gathered by getLogcat before it is logged as one entry.
     */
    private static final int MAX_LOGCAT_CHAR_NUM = 80 * 1000;
    private static ArrayList<String> logs = new ArrayList<>();
    /**
     * The process id is added to the pattern as digits, which SimpleDateFormat copies as literal
     * text, so every stamp carries the pid fixed at class load.
     */
    private static SimpleDateFormat logSdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS " + android.os.Process.myPid());
    /**
     * Time in epoch millis of the last stamped entry; it starts at 0, so the first entry's gap
     * equals the full current epoch time.
     */
    private static long prelogDL = 0;
    /**
     * Gates both logTraceFunc and dumpLogFile; while false, both do nothing.
     */
    public static boolean LOGFUNC_ENABLE = false;

    public synchronized static void clear() {
        logs.clear();
    }

    public static synchronized void log(Object msg) {
        log(new Object[]{msg});
    }

    public static synchronized void logTrace(Object msg) {
        log(new Object[]{msg});
    }

    /**
     * 日志
     */
    public static synchronized void log(Object... msgArr) {
        logImpl(false, msgArr);
    }

    /**
     * Head entries skip the timestamp and the repeat check and are inserted at index 0.
     */
    public static synchronized void logHead(Object... msgArr) {
        logImpl(true, msgArr);
    }

    private static synchronized void logImpl(boolean isHead, Object... msgArr) {
        try {
            // A null or empty argument array records nothing, not even to Timber.
            if (msgArr == null || msgArr.length <= 0) {
                return;
            }
            StringBuilder sb = new StringBuilder(msgArr.length * 20);
            for (Object o : msgArr) {
                sb.append(toString(o));
            }
            String msg = sb.toString();

            // Timber receives every message, including repeats that are then left out of the list.
            Timber.v(msg);
            if (isHead) {
                logs.add(0, msg);//头
            } else {
                // Once two or more entries exist, a message that the newest stamped entry already
                // ends with is dropped, so consecutive repeats collapse into one.
                if (logs.size() > 1 && logs.get(logs.size() - 1).endsWith("ms " + msg)) {
                    return;
                }

                StringBuilder sbLog = new StringBuilder(msg.length() + 50);
                Date d = new Date();
                long nowDL = d.getTime();
                // Gap in milliseconds since the previous stamped entry, e.g. 1500 when entries are
                // one and a half seconds apart.
                String s = Long.toString(nowDL - prelogDL);
                sbLog.append(logSdf.format(d));
                sbLog.append("-");
                sbLog.append(android.os.Process.myTid());
                sbLog.append(" ");
                sbLog.append(s);
                // Pads the gap to at least four characters: "7" gets three spaces to give "7   ms
                // ", while "12345" gets none.
                for (int i = 4 - s.length(); i > 0; i--) {
                    sbLog.append(" ");
                }
                sbLog.append("ms ");
                sbLog.append(msg);

                // Only stamped entries move this reference, so head entries do not reset the gap.
                prelogDL = nowDL;
                logs.add(sbLog.toString());
            }
            // After a head insert the oldest ordinary entry at index 1 is dropped so the new head
            // at index 0 stays; otherwise index 0 is dropped, which may be an earlier head entry.
            if (logs.size() > MAX_LOGS) {
                logs.remove(isHead ? 1 : 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drains the list: every entry is joined with a newline and the list is cleared in the same
     * synchronized call, so each line is returned once.
     */
    public synchronized static String getLog() {
        StringBuilder sb = new StringBuilder(logs.size() * 15);
        for (String log : logs) {
            sb.append(log);
            sb.append("\n");
        }
        clear();
        return sb.toString();
    }

    /**
     * Renders one argument for the log; any Throwable raised while rendering is itself rendered as
     * a stack trace.
     */
    public static String toString(Object o) {

        if (o == null) {
            return "null";
        }

        try {
            if (o instanceof Throwable) {
                return Log.getStackTraceString((Throwable) o);
            }
            // Elements are joined with a trailing comma and a null element is shown as its index
            // followed by "null", so {"a", null} becomes "{a,1null,}".
            if (o.getClass().isArray()) {
                StringBuilder sb = new StringBuilder("{");
                for (int i = 0, len = Array.getLength(o); i < len; ++i) {
                    Object k = Array.get(o, i);
                    sb.append(k == null ? i + "null" : k.toString());
                    sb.append(",");
                }
                sb.append("}");
                return sb.toString();
            }
            // Adds the action and the extras Bundle, which is rendered recursively through this
            // method.
            if (o instanceof Intent) {
                return new StringBuilder(o.toString()).append(",action:").append(((Intent) o).getAction()).append(", extras:").append(toString(((Intent) o).getExtras())).toString();
            }
            if (o instanceof Bundle) {
                Bundle bundle = (Bundle) o;
                Set<String> keys;
                try {
                    keys = bundle.keySet();
                    if (null == keys) {
                        return "bundle.keySet() return null";
                    }
                } catch (Throwable t) {
                    return "bundle.keySet() error " + t.getMessage();
                }
                // Each value is fetched once, with nested Intents and Bundles given the outer
                // bundle's class loader, before the bundle's own toString is returned below.
                for (String key : keys) {
                    Object object = bundle.get(key);
                    if (object instanceof Intent) {
                        ((Intent) object).setExtrasClassLoader(bundle.getClassLoader());
                    } else if (object instanceof Bundle) {
                        ((Bundle) object).setClassLoader(bundle.getClassLoader());
                    }
                    toString(object);
                }
            }
            return o.toString();
        } catch (Throwable t) {
            return toString(t);
        }
    }

    /**
     * Runs "logcat -d", which dumps the current buffer and exits, then stores the text as one log
     * entry and clears the buffer with clearLogcat.
     */
    public static void getLogcat() {
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder("logcat: \n");
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
                //一条日志长度可能比较长，如果多次换行后长度超过阈值，就删掉之前的日志（考虑换行过程中被切分的情况，尽量只删除整条日志）
                if (sb.length() > MAX_LOGCAT_CHAR_NUM) {
                    // Example: at 80,050 characters with a 120-character first line, 121
                    // characters go and 79,929 remain. If the buffer begins with a newline,
                    // indexOf returns 0 and nothing is removed for that line.
                    int indexOf = sb.indexOf("\n");
                    if (indexOf > 0) {
                        sb.delete(0, indexOf + 1);
                    }
                }
            }
            // The logcat buffer is cleared only after its text is stored; on any failure the error
            // is logged instead and the buffer is left as is.
            LogUtil.log(sb.toString());
            clearLogcat();
        } catch (Throwable e1) {
            LogUtil.log(e1);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Waits for "logcat -c" to finish before destroying the process, so the clear is complete when
     * this returns.
     */
    public static void clearLogcat() {
        try {
            Process process = Runtime.getRuntime().exec("logcat -c");
            process.waitFor();
            process.destroy();
        } catch (Throwable e1) {
            LogUtil.log(e1);
        }
    }

    /**
     * getLog runs on the new thread, so entries logged before that thread starts go into this file
     * and leave the list.
     */
    public static void writeToFile(final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File path = LogUtil.getLogDir();
                    File logFile = new File(path, fileName);
                    String log = getLog();
                    FileUtils.writeToFile(logFile, log, false);
                } catch (Throwable e) {
                    Timber.e(e);
                }
            }
        }).start();
    }

    /**
     * Creates the "logs" folder under the application's external files directory if needed and
     * returns it either way.
     */
    public static File getLogDir() {
        File file = new File(AH.getApplication().getExternalFilesDir(""), "logs");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void logTraceFunc() {
        logTraceFunc(null, "", 1);
    }

    public static void logTraceFunc(String msg) {
        logTraceFunc(null, msg, 1);
    }

    public static void logTraceFunc(Object obj, String msg) {
        logTraceFunc(obj, msg, 1);
    }

    public static void logTraceFunc(Object obj) {
        logTraceFunc(obj, "", 1);
    }

    /**
     * Logs the caller's file, method and line through logTrace when LOGFUNC_ENABLE is set.
     */
    private static void logTraceFunc(Object obj, String msg, int stackDepth) {
        if (LOGFUNC_ENABLE) {
            // With stackDepth 1 the index is 4; on Android frames 0 and 1 belong to the stack
            // trace call, 2 to this method and 3 to the public overload, so 4 is that overload's
            // caller.
            int stackIndex = 3 + stackDepth;
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[stackIndex];
            StringBuilder sb = new StringBuilder();
            if (obj != null) {
                String name = obj.getClass().getSimpleName();
                // The class name and hash code are added only when the file name does not contain
                // the simple class name, e.g. an object of class Foo logged from Bar.java gives
                // "Foo<hash> Bar.method(42) msg".
                if (stackTraceElement.getFileName() != null && !stackTraceElement.getFileName().contains(name)) {
                    sb.append(name).append(obj.hashCode()).append(" ");
                }
            }
            sb.append((stackTraceElement.getFileName() != null ? stackTraceElement.getFileName() : "null")
                    .replace(".java", ""))
                    .append(".").append(stackTraceElement.getMethodName())
                    .append("(" + stackTraceElement.getLineNumber() + ") ")
                    .append(msg);
            logTrace(sb.toString());
        }
    }

    /**
     * Writes the in-memory log to the named file only while LOGFUNC_ENABLE is set.
     */
    public static void dumpLogFile(String fileName) {
        if (LOGFUNC_ENABLE) {
            writeToFile(fileName);
        }
    }
}
