/*
 * Buffers log records per file name in concurrent queues and appends them to a file named for the
 * current day under the external files "logs" directory. Each file name has an AtomicBoolean that
 * allows one pending write at a time; other callers only enqueue. Normal logging schedules a
 * batched write through TaskUtil.async with WRITE_INTERVAL_MS; immediate logging writes on the
 * calling thread when no write is pending. A write that finds records still queued afterwards
 * schedules another. A single instance, created at class load, also starts an async pass that
 * deletes entries in the log root last modified more than seven days ago.
 */
package com.framework.utils;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class LogWriter {
    private static final String TAG = "LogWriter";
    public static String LOG_FILE_MAGIC_HEAD = "4399LOG";
    /**
     * Written after the header into each new file as two characters, high byte then low byte.
     */
    public static char byteLogFileVersion = (char) (0);
    private static final long WRITE_INTERVAL_MS = 1000;
    private static final int MAX_LOG_FILE_SIZE = 10 * 1024 * 1024;
    private static LogWriter instance = new LogWriter(AH.getApplication(), "logs");

    private String logRootPath = "";
    private String today = "";
    /**
     * Day number from getLogFile; `today` is formatted again only when this changes.
     */
    private long dayNum = 0;

    /**
     * One queue per file name, holding String or byte[] records until a write drains it.
     */
    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<Object>> logQueues = new ConcurrentHashMap<>();
    /**
     * A true value means a write for that file name is running or scheduled.
     */
    private final ConcurrentHashMap<String, AtomicBoolean> writeLocks = new ConcurrentHashMap<>();

    private LogWriter(Context context, String logDir) {
        logRootPath = new File(context.getExternalFilesDir(""), logDir).getAbsolutePath();
        TaskUtil.async(new Runnable() {
            @Override
            public void run() {
                File dir = new File(logRootPath);
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        //删除7天前的日志文件
                        long lastModifiedTime = file.lastModified();
                        // Seven days is 604,800,000 ms, which still fits in an int; entries last
                        // modified longer ago are deleted, with subfolders deleted recursively.
                        if (System.currentTimeMillis() - lastModifiedTime > 7 * 24 * 60 * 60 * 1000) {
                            deleteRecursively(file);
                        }
                    }
                }
            }
        });

    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory() && file.listFiles() != null) {
            File[] children = file.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public void log(final String fileName, String log) {
        logInternal(fileName, log, false);
    }

    private void logInternal(final String fileName, Object log, boolean writeImmediately) {
        // putIfAbsent resolves a race between two first callers: the loser adopts the winner's
        // queue, so no record is added to a queue that is dropped.
        ConcurrentLinkedQueue<Object> logQueue = logQueues.get(fileName);
        if (logQueue == null) {
            logQueue = new ConcurrentLinkedQueue<>();
            ConcurrentLinkedQueue<Object> oldQueue = logQueues.putIfAbsent(fileName, logQueue);
            if (oldQueue != null) {
                logQueue = oldQueue;
            }
        }

        // A null record adds nothing and only triggers a write of what is already queued, which is
        // how follow-up writes are scheduled.
        if (log != null) {
            logQueue.add(log);
        }

        AtomicBoolean needWriteLock = writeLocks.get(fileName);
        if (needWriteLock == null) {
            needWriteLock = new AtomicBoolean(false);
            AtomicBoolean oldLock = writeLocks.putIfAbsent(fileName, needWriteLock);
            if (oldLock != null) {
                needWriteLock = oldLock;
            }
        }

        // If a write is already pending, the compareAndSet below also fails and the record just
        // waits in the queue for that write.
        if (writeImmediately && needWriteLock.compareAndSet(false, true)) {
            try {
                writeLogsToFile(fileName);
            } finally {
                needWriteLock.set(false);
            }
            // Records added during the write were not written, so another write is scheduled
            // through the normal path.
            if (!logQueue.isEmpty()) {
                logInternal(fileName, null, false);
            }
        } else {
            if (needWriteLock.compareAndSet(false, true)) {
                final AtomicBoolean finalNeedWriteLock = needWriteLock;
                final ConcurrentLinkedQueue<Object> finalLogQueue = logQueue;
                TaskUtil.async(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            writeLogsToFile(fileName);
                        } finally {
                            finalNeedWriteLock.set(false);
                        }

                        //执行完还有日志未写入，再尝试写一次
                        if (!finalLogQueue.isEmpty()) {
                            logInternal(fileName, null, false);
                        }
                    }
                }, WRITE_INTERVAL_MS);
            }
        }
    }

    public void log(final String fileName, byte[] log) {
        logInternal(fileName, log, false);
    }

    public void logImmediate(final String fileName, Object log) {
        logInternal(fileName, log, true);
    }

    /**
     * Drains the queue with poll until it is empty, so records added during the loop are written
     * in the same pass; a record that is neither String nor byte[] is removed without being
     * written.
     */
    private void writeLogsToFile(String fileName) {
        ConcurrentLinkedQueue<Object> values = logQueues.get(fileName);
        if (values == null || values.isEmpty()) {
            return;
        }

        File logFile = getTodayLogFile(fileName);
        // The length is read before opening in append mode, so only a new or empty file gets the
        // header.
        boolean isNewEmptyFile = logFile.length() == 0;

        BufferedWriter writer = null;
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(logFile, true));
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));

            if (isNewEmptyFile) {
                writer.write(LOG_FILE_MAGIC_HEAD);
                writer.write((byteLogFileVersion >>> 8) & 0xFF);
                writer.write((byteLogFileVersion >>> 0) & 0xFF);
            }

            while (!values.isEmpty()) {
                Object log = values.poll();
                if (log instanceof String) {
                    writer.write((String) log);
                    writer.newLine();
                } else if (log instanceof byte[]) {
                    // The text writer is flushed first so buffered lines reach the stream ahead of
                    // the raw bytes and records stay in queue order.
                    writer.flush();
                    outputStream.write((byte[]) log);
                }
            }
            writer.flush();
            outputStream.flush();
        } catch (IOException e) {
            Timber.e(e, "Error writing log file: " + fileName);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing writer for log file: " + fileName);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing outputStream for log file: " + fileName);
                }
            }
        }
    }

    /**
     * Returns <logRoot>/<MM-dd>/<fileName>, creating the dated folder when needed.
     */
    private File getLogFile(String fileName) {
        long curTimeMillis = System.currentTimeMillis();
        // Eight hours are added before dividing by a day's milliseconds, so the number changes
        // when UTC passes 16:00 rather than at midnight UTC.
        long dayNum = (curTimeMillis + 8 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
        if (this.dayNum != dayNum) {
            this.today = new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(curTimeMillis));
            this.dayNum = dayNum;
        }
        File dir = new File(logRootPath, today);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir, fileName);
    }

    public static void writeLog(String fileName, byte[] log) {
        instance.log(fileName, log);
    }

    public static void writeLogImmediate(String fileName, byte[] log) {
        instance.logImmediate(fileName, log);
    }

    public static void writeLog(String fileName, String log) {
        instance.log(fileName, log);
    }

    public static void writeLogImmediate(String fileName, String log) {
        instance.logImmediate(fileName, log);
    }

    /**
     * The static methods all route through the single instance created at class load.
     */
    public static File getTodayLogFile(String fileName) {
        return instance.getLogFile(fileName);
    }

}
