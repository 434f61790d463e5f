/*
 * Appends text lines or raw byte records to files named for the current day under a cached "logs"
 * directory. Text and byte writes are synchronized, can run on the calling thread or through
 * TaskUtil.async, and create the dated folder as needed. A new byte file gets a header and version
 * first, and the byte writer returns the file length from before the write. Crash writes are
 * synchronous while debug and leak writes are async; clearLogs recursively deletes files past an
 * age limit and any folders it empties.
 */
package com.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerUtils {
    /**
     * The date is taken at class load and refreshed each time a dated path is built.
     */
    static String nowtimeFormat = new SimpleDateFormat("MM-dd").format(new Date());
    private static final String LEAK_FILE_NAME = "Leak.log";
    private static final String DEBUG_FILE_NAME = "Debug.log";
    private static final String CRASH_FILE_NAME = "Crash.log";

    /**
     * Cached by getLogDir once set; later calls ignore the Context they pass.
     */
    private static String logDir = "";
    public static String LOG_FILE_MAGIC_HEAD = "4399LOG";
    public static char byteLogFileVersion = (char) (0);

    /**
     * 获取Log目录
     */
    public static String getLogDir(Context context) {
        if (!TextUtils.isEmpty(logDir)) {
            return logDir;
        }

        File externalFilesDir = context.getExternalFilesDir("");
        if (null != externalFilesDir) {
            // Internal storage is used when external storage returns null.
            logDir = externalFilesDir.getAbsolutePath() + File.separator + "logs";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "logs";
        }
        return logDir;
    }

    /**
     * 清空日志
     */
    public static void clearLogs(Context context, long expiredTime) {

        clearLogs(new File(getLogDir(context)), expiredTime);
    }

    /**
     * 清空日志
     */
    public static void clearLogs(File application, long expiredTime) {
        if (application == null || !application.exists()) {
            return;
        }
        long nowTime = System.currentTimeMillis();

        if (application.isFile()) {
            if (Math.abs(nowTime - application.lastModified()) > expiredTime) {
                application.delete();
            }
        } else if (application.isDirectory()) {
            File[] files = application.listFiles();
            if (files == null || files.length == 0) {
                application.delete();
                return;
            }
            for (File file : files) {
                clearLogs(file, expiredTime);
            }
            application.delete();
        }
    }

    /**
     * 获取今天的日志文件路径
     */
    public static String getTodayLogFilePath(Context context, String fileName) {
        // Builds <logDir>/<MM-dd>/<fileName>, e.g. ".../logs/<MM-dd>/Debug.log"; the date is
        // formatted again on every call, so writes after midnight go to the next day's folder.
        StringBuilder builder = new StringBuilder(50);
        nowtimeFormat = new SimpleDateFormat("MM-dd").format(new Date());
        builder.append(getLogDir(context)).append(File.separator)
                .append(nowtimeFormat).append(File.separator)
                .append(fileName);
        return builder.toString();
    }

    /**
     * 写日志到本地文件
     */
    private static synchronized void writeLogToFile(Context context, String fileName, String content) {
        BufferedWriter bufferedWriter = null;
        try {
            File file = new File(getTodayLogFilePath(context, fileName));
            File dir = file.getParentFile();
            if (null != dir && !dir.exists()) {
                dir.mkdirs();
            }
            FileWriter fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(content);
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (Exception e) {
            Log.e("LoggerUtils", "", e);
        } finally {
            if (null != bufferedWriter) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    Log.e("LoggerUtils", "", e);
                }
            }
        }
    }

    /**
     * 写日志到本地文件
     */
    public static void writeLogToFile(final Context context, final String fileName, final String logContent, boolean isAsync) {
        if (isAsync) {
            TaskUtil.async(new Runnable() {
                @Override
                public void run() {
                    writeLogToFile(context, fileName, logContent);
                }
            });
        } else {
            writeLogToFile(context, fileName, logContent);
        }
    }

    /**
     * 写日志到本地文件
     * return
     * -1 写入失败
     * !=-1 写入成功, 文件总长度（写入前的长度）
     */
    public static synchronized long writeBytesToFile(Context context, String fileName, byte[] content) {
        long oldLength = -1;
        RandomAccessFile randomAccessFile = null;
        try {
            File file = new File(getTodayLogFilePath(context, fileName));
            File dir = file.getParentFile();
            if (null != dir && !dir.exists()) {
                dir.mkdirs();
            }
            // The length is read after opening in "rw" mode, which creates a missing file, so a
            // new file reports 0.
            randomAccessFile = new RandomAccessFile(file, "rw");
            oldLength = file.length();
            randomAccessFile.seek(oldLength);
            // For a new file the header bytes come first, then writeChar puts the version as two
            // bytes, high first, so the content starts after them; the return value is still 0.
            // For an existing 500-byte file, content goes at offset 500 and 500 is returned.
            if (oldLength == 0) {
                randomAccessFile.write(LOG_FILE_MAGIC_HEAD.getBytes());
                randomAccessFile.writeChar(byteLogFileVersion);
            }
            randomAccessFile.write(content);
            randomAccessFile.close();
        } catch (Exception e) {
            oldLength = -1;
            Log.e("LoggerUtils", "", e);
        } finally {
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                    Log.e("LoggerUtils", "", e);
                }
            }
        }

        return oldLength;
    }

    /**
     * 写日志到本地文件
     */
    public static void writeBytesToFile(final Context context, final String fileName, final byte[] content, boolean isAsync) {
        if (isAsync) {
            TaskUtil.async(new Runnable() {
                @Override
                public void run() {
                    writeBytesToFile(context, fileName, content);
                }
            });
        } else {
            writeBytesToFile(context, fileName, content);
        }
    }

    /**
     * 写异常日志到文件
     */
    public static void writeCrashLog(Context context, String logContent) {
        // Uses the synchronous overload, so the record is on disk before this returns.
        writeLogToFile(context, CRASH_FILE_NAME, logContent);
    }

    public static void writeCrashLog(Context context, final String fileName, String logContent) {
        writeLogToFile(context, fileName, logContent);
    }

    /**
     * 写调试日志到文件
     */
    public static void writeDebugLog(Context context, String logContent) {
        // Debug and leak records go through TaskUtil.async, so this returns before the write
        // happens.
        writeLogToFile(context, DEBUG_FILE_NAME, logContent, true);
    }

    /**
     * 写内存泄露日志到文件
     */
    public static void writeLeakLog(Context context, String logContent) {
        writeLogToFile(context, LEAK_FILE_NAME, logContent, true);
    }


}
