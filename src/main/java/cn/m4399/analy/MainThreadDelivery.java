package cn.m4399.analy;

import android.os.Handler;
import android.os.Looper;

/**
 * Providing communications between worker threads and main thread
 */
public final class MainThreadDelivery {

    /**
     * Used for posting responses, typically to the main thread.
     */
    public final HandlerExecutor executor;

    /**
     * Creates a new response delivery interface.
     */
    public MainThreadDelivery() {
        // Make an Executor that just wraps the handler.
        Handler handler = new Handler(Looper.getMainLooper());
        // Bound to the main looper, so everything posted here runs on the UI thread.
        executor = new HandlerExecutor(handler);
    }
}
