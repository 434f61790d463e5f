/*
 * Small file helpers: quiet closing, a write-access probe, text writing that creates parent
 * directories, path-to-Uri conversion and world-readable permissions.
 */
package com.framework.utils;

import android.content.Context;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtils {

    public static void closeSilent(Closeable... closeables) {
        // A null array or null entries are skipped. An IOException from one close does not stop
        // the rest from closing.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Whether a file can be created and deleted in the directory.
     */
    public static boolean checkPathAllowWrite(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        // nanoTime makes a clash with an existing name unlikely. On a clash, createNewFile returns
        // false and the check fails.
        File probe = new File(dir, ".probe_" + System.nanoTime());
        try {
            // Both steps must succeed; a file that is created but not deleted still gives false
            // and is left in the directory.
            return probe.createNewFile() && probe.delete();
        } catch (IOException e) {
            return false;
        }
    }

    public static void writeToFile(File file, String content, boolean append) {
        File dir = file.getParentFile();
        // If the directories cannot be made, the FileWriter below throws, and that surfaces as a
        // RuntimeException.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = null;
        try {
            // With append true, the text is added to the end; with false, the content is replaced.
            // FileWriter uses the platform default charset.
            writer = new FileWriter(file, append);
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException("Failed to write file: " + file, e);
        } finally {
            closeSilent(writer);
        }
    }

    public static Uri convertToUri(Context context, String path) {
        // The context is not used; the result is a file-scheme Uri built from the path.
        return Uri.fromFile(new File(path));
    }

    /**
     * Makes a file or directory of the app's cache readable by other apps.
     */
    public static void chmodAppCacheFile(File file) {
        // Passing false for ownerOnly grants read and execute to everyone; execute lets others
        // enter a directory.
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }
}
