/*
 * Declares one callback, handleAppCrash, which receives a Throwable to handle.
 */
package com.m4399.stat.usecase;

public interface OnAppCrashHandler {
    void handleAppCrash(Throwable throwable);
}
