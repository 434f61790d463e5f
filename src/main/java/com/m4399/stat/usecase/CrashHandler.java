package com.m4399.stat.usecase;

/**
 * Becomes the process's handler of uncaught exceptions when created: it tells its
 * OnAppCrashHandler first, then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mPrevious;
    private OnAppCrashHandler mOnAppCrashHandler;

    public CrashHandler() {
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setOnAppCrashHandler(OnAppCrashHandler handler) {
        mOnAppCrashHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (mOnAppCrashHandler != null) {
            mOnAppCrashHandler.handleAppCrash(throwable);
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}
