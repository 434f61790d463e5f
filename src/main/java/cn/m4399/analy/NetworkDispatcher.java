package cn.m4399.analy;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing network dispatch from a queue of requests. <p> Each request
 * taken from the queue is executed, retried up to its retry count on failure, and its result is
 * then posted to the main thread.
 */
public final class NetworkDispatcher extends Thread {

    /**
     * The queue of request to service.
     */
    public final BlockingQueue queue;
    /**
     * For communicating with the cloud.
     */
    public final HttpRequestExecutor network;
    /**
     * For posting responses and errors.
     */
    public final MainThreadDelivery delivery;

    /**
     * Used for telling us to die.
     */
    public volatile boolean quit = false;

    /**
     * Keeps references to the queue, executor and delivery as given. Nothing is copied or started
     * here; the caller must call start().
     */
    public NetworkDispatcher(BlockingQueue queue, HttpRequestExecutor network, MainThreadDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        // Background priority keeps network work from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                // Any Throwable escaping a request is caught below, so one bad request never ends
                // the loop.
                processRequest();
            } catch (Throwable e) {
                // We may have been interrupted because it was time to quit.
                if (quit) {
                    // Restores the interrupt flag, which was cleared when take() threw, so the
                    // caller can still see it.
                    Thread.currentThread().interrupt();
                    return;
                }
                System.out.println(
                        "Ignoring spurious interrupt of NetworkDispatcher thread; " +
                                "use quit() to terminate it"
                );
            }
        }
    }

    public void processRequest() throws InterruptedException {
        // Blocks until a request is available. An interrupt here is how quit is noticed.
        QueuedHttpRequest request = (QueuedHttpRequest) queue.take();

        ApiResult result;
        AnalyticsException e;
        // Attempts made so far. With maxRetries 3 the request is tried at most 3 times. With 0 or
        // 1 it is tried exactly once.
        int i = 0;
        // Always tried once, then retried while attempts stay below maxRetries
        do {
            result = null;
            e = null;
            try {
                result = network.execute(request);
                if (result == null) {
                    // A null result counts as a failure, so it is retried like an exception.
                    throw new AnalyticsException("get null response !");
                }
            } catch (AnalyticsException e2) {
                e = e2;
            } catch (Exception e2) {
                // Other exceptions are wrapped so every failure reaches delivery as an
                // AnalyticsException.
                e = new AnalyticsException(e2);
            }
            if (e == null) {
                break;
            }
            i++;
        } while (i < request.maxRetries);

        // Only the last attempt's outcome is delivered. Earlier failures are dropped.
        if (e != null) {
            // Posted straight to the main-looper handler, so ResponseDelivery runs on the main
            // thread.
            delivery.executor.handler.post(new ResponseDelivery(request, new ApiResult(e)));
        } else if (result != null) {
            delivery.executor.handler.post(new ResponseDelivery(request, result));
        }
    }
}
