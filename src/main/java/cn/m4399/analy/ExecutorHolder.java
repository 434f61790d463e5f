/*
 * Holds one shared ExecutorService, null until assigned; volatile so a value set on one thread is
 * seen by others.
 */
package cn.m4399.analy;

import java.util.concurrent.ExecutorService;

public abstract class ExecutorHolder {
    public static volatile ExecutorService executor = null;
}
