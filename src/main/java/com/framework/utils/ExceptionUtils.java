/*
 * Rethrows throwables without wrapping them, and formats stack traces as text.
 */
package com.framework.utils;

import android.util.Log;

/**
 * Exception helpers.
 */
public class ExceptionUtils {

    /**
     * Throws the throwable itself, checked or not.
     */
    public static void throwActualException(Throwable t) {
        // With E fixed as RuntimeException, no throws clause is needed, and the erased cast lets a
        // checked exception pass through unchanged.
        ExceptionUtils.<RuntimeException>sneakyThrow(t);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    public static String buildStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
