package com.framework.exception;

/**
 * A custom handler that CrashHandler consults for uncaught exceptions it matches.
 */
public interface ExceptionHandler {
    boolean match(Throwable e, String stack);

    /**
     * 6 when it decides nothing; bit 1 set means the exception is swallowed.
     */
    int handle(Throwable e);
}
