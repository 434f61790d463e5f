/*
 * Its methods cover progress, a check on status, headers and length before the body, then success
 * or failure, and finish.
 */
package com.framework.net;

import java.util.Map;

/**
 * Callback of one request sent by BaseHttpRequestHelper.
 */
public interface ICallBack {
    void onProgress(long currentSize, long totalSize);

    boolean onPreResponse(int statusCode, Map<String, String> headers, long contentLength);

    void onSuccess(int statusCode, Map<String, String> headers, String response);

    void onFailure(int statusCode, Map<String, String> headers, Throwable throwable);

    void onFinish();
}
