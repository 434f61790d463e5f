/*
 * Mutable description of one HTTP request. It defaults to GET, a 3000 ms timeout, one retry and
 * responseType 1, which HttpRequestExecutor reads as UTF-8 text.
 */
package cn.m4399.analy;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 一个简单的网络请求
 */
public class QueuedHttpRequest {
    public String url;

    public ErrorListener errorListener;
    public EmptyMarker responseListener;
    public WorkerRequestQueue requestQueue;

    /**
     * Keys and values must be non-null Strings for HttpRequestExecutor to encode them.
     */
    public Map params;
    public final ArrayMap headers;

    public String method;
    public int timeoutMs;
    public int maxRetries;
    public int responseType;

    public QueuedHttpRequest() {
        this.method = "GET";
        this.timeoutMs = 3000;
        this.maxRetries = 1;
        this.responseType = 1;
        this.headers = new ArrayMap();
        this.params = new ArrayMap();
    }

}
