/*
 * Times one request between start and stop, logs the elapsed milliseconds, and calls the warning
 * listener when the time exceeds the threshold.
 */
package com.framework.net;

import java.util.Map;

import timber.log.Timber;

/**
 * 用来监控接口请求时间，记录并提示
 */
public class HttpRequestThresholdMonitor {

    /**
     * Receives the URL, parameters and elapsed time of a request that ran too long.
     */
    public interface OnMonitorWarningListener {

        void onWarn(String url, Map<String, Object> reqParams, long cost);
    }

    // 默认阈值5秒
    private int mThresholdConfig = 5 * 1000;

    // 请求开始与结束时间
    private long mStartTime, mStopTime;

    private String mRequestUrl;

    private Map<String, Object> mRequestParams;

    private OnMonitorWarningListener mWarningListener;

    public void setRequestUrl(String url) {
        this.mRequestUrl = url;
    }

    public void setRequestParams(Map<String, Object> params) {
        this.mRequestParams = params;
    }

    public void setWarningListener(OnMonitorWarningListener listener) {
        this.mWarningListener = listener;
    }

    /**
     * The threshold is in milliseconds, the same unit as the measured cost.
     */
    public void setThresholdConfig(int thresholdConfig) {
        this.mThresholdConfig = thresholdConfig;
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Must follow start: with no start, the start time is zero and the cost becomes the whole
     * current epoch time, which always warns.
     */
    public void stop() {
        mStopTime = System.currentTimeMillis();

        long cost = mStopTime - mStartTime;

        Timber.d("接口名为：%s，接口访问时间为：%d", mRequestUrl, cost);

        // The comparison is strict, so with the default 5000 a cost of exactly 5000 ms does not
        // warn, but 5001 ms does.
        if (cost > mThresholdConfig) {
            // With no listener set, a slow request is only logged.
            if (mWarningListener != null) {
                mWarningListener.onWarn(mRequestUrl, mRequestParams, cost);
            }
        }

    }
}
