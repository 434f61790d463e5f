package com.framework.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background pool or on the main thread, and background work with its result
 * handed to the main thread.
 */
public class TaskUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Task<T> {
        void run(T t);
    }

    public static void async(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Starts the work on the background pool after the delay.
     */
    public static void async(final Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> EXECUTOR.execute(runnable), delayMs);
    }

    public static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static <T> Chain<T> onAsync(Callable<T> callable) {
        return new Chain<>(callable);
    }

    public static Chain<Void> onAsync(final Runnable runnable) {
        return new Chain<>(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Background work whose result goes to a task on the main thread.
     */
    public static class Chain<T> {
        private final Callable<T> callable;

        Chain(Callable<T> callable) {
            this.callable = callable;
        }

        public void onMain(final Task<T> task) {
            async(() -> {
                final T result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    ExceptionUtils.throwActualException(e);
                    return;
                }
                main(() -> task.run(result));
            });
        }

        public void onMain(final Runnable runnable) {
            onMain(t -> runnable.run());
        }
    }
}
