package com.m4399.stat;

import com.m4399.stat.helpers.MLog;

/**
 * A Runnable whose failures are logged instead of ending the thread.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            MLog.e(t);
        }
    }

    public abstract void safeRun();
}
