/*
 * Appends timestamped trace lines to a file for each day and also sends each line to Timber under
 * the usage_trace tag. The log directory is worked out once and cached: it uses the path of
 * storage volume 1 if there is one, and otherwise the app's internal files directory. Each call
 * stamps the message with the time, process id and thread id on the caller's thread. The file
 * write then goes to RunHelper.runOnEfficientThread, which shortens known package prefixes before
 * it appends the line.
 */
package com.m4399.gamecenter.utils;

import com.framework.manager.storage.StorageManager;
import com.framework.manager.storage.StorageVolume;
import com.framework.utils.DateUtils;
import com.m4399.framework.BaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

public class UsageTraceUtils {
    private static String dir;
    /**
     * SimpleDateFormat is not thread-safe; log is synchronized, so formatting happens only while
     * the class lock is held.
     */
    private static SimpleDateFormat logSdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ");
    private static LinkedHashMap<String, String> logMaps = null;
    /**
     * Captured once at class load; each line pairs it with the calling thread's id.
     */
    static int pid = android.os.Process.myPid();

    public static String getUsageTraceLogDir() {
        if (dir != null) {
            return dir;
        }
        StorageVolume extSd = StorageManager.getStoragVolume(1);
        String path = null;
        if (extSd != null) {
            path = extSd.getPath();
        }
        String basePath = path == null ? BaseApplication.getApplication().getFilesDir().getAbsolutePath() : path;
        dir = basePath + File.separator + "usage_trace";
        return dir;
    }

    public static String getTodayTraceFilePath() {
        // Recomputed on each call, so the target file follows the current date.
        return getUsageTraceLogDir() + File.separator + DateUtils.getDateMonthDay(System.currentTimeMillis());
    }

    public static synchronized void log(String msg) {
        Timber.tag("usage_trace").i(msg);
        if (logMaps == null) {
            // Built on the first call; LinkedHashMap applies the replacements in insertion order.
            logMaps = new LinkedHashMap<String, String>();
            logMaps.put("com.m4399.gamecenter.plugin.main.controllers.", "MAINCTLS.");
            logMaps.put("com.m4399.gamecenter.plugin.cloudgame.", "CG_PKG.");
            logMaps.put("com.m4399.gamecenter.controllers.", "APPCTLS.");
        }

        String pidStr = pid + "-" + Thread.currentThread().getId();
        // Time and thread id are taken before the hand-off, so they describe the caller and not
        // the worker thread.
        final String msgWithTime = logSdf.format(new Date()) + " " + pidStr + " " + msg + "\n";
        RunHelper.runOnEfficientThread(new Runnable() {
            @Override
            public void run() {
                String realMsg = msgWithTime;
                // Every occurrence of a prefix is replaced, e.g.
                // "com.m4399.gamecenter.controllers.Foo" becomes "APPCTLS.Foo".
                for (Map.Entry<String, String> item : logMaps.entrySet()) {
                    realMsg = realMsg.replace(item.getKey(), item.getValue());
                }
                File file = new File(getTodayTraceFilePath());
                if (!file.exists()) {
                    try {
                        // Parent directories are created first, covering a missing usage_trace
                        // folder on the first write.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // FileWriter in append mode adds to the day's file, and try-with-resources closes
                // the writer even when write fails.
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(getTodayTraceFilePath(), true));) {
                    bw.write(realMsg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
