/*
 * Bundles a request queue, whose workers each constructor starts, with a 5000 ms timeout and a
 * retry count of one.
 */
package cn.m4399.analy;

public final class NetworkConfig {
    public final WorkerRequestQueue requestQueue;
    public final int timeoutMillis;
    public final int retryCount;

    public NetworkConfig() {
        this(0);
    }

    public NetworkConfig(int reserved) {
        this.requestQueue = new WorkerRequestQueue();
        requestQueue.restartWorkers();
        timeoutMillis = 1000 * 5;
        retryCount = 1;
    }
}
