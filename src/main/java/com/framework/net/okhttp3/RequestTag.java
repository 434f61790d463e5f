/*
 * Settings for one request, attached as an OkHttp request tag and read by RetryInterceptor,
 * ExceptionInterceptor and HttpLoggingInterceptor: retry count, HttpDns support, domain type,
 * exception handlers, and a flag for whether the host was switched. The fields are plain and
 * mutable, with no synchronization.
 */
package com.framework.net.okhttp3;

import com.framework.providers.HttpExceptionCallback;

import java.util.List;

/**
 *
 * @desc 请求Tag信息
 */

public class RequestTag {
    // 重试次数
    private int mRetryNum;
    // 是否支持httpdns
    private boolean supportHttpDns = true;
    // 域名类型，由接口定义
    private int mDomainType;
    // 异常处理配置处理器
    private List<HttpExceptionCallback> mExceptionHandlers;
    //是否切换过host.用于统计
    private boolean isChanageHost = false;

    public void setRetryCount(int num) {
        mRetryNum = num;
    }

    /**
     * A negative stored count becomes 3. The default of 0 is passed through, and RetryInterceptor
     * raises it to 1, which means a single attempt.
     */
    public int getRetryCount() {
        if (mRetryNum < 0) {
            return 3;
        }
        return mRetryNum;
    }

    public boolean isSupportHttpDns() {
        return supportHttpDns;
    }

    public void setSupportHttpDns(boolean supportHttpDns) {
        this.supportHttpDns = supportHttpDns;
    }

    public int getDomainType() {
        return mDomainType;
    }

    public void setDomainType(int mDomainType) {
        this.mDomainType = mDomainType;
    }

    /**
     * This may be null; ExceptionInterceptor checks for both null and empty.
     */
    public List<HttpExceptionCallback> getExceptionHandlers() {
        return mExceptionHandlers;
    }

    public void setExceptionHandlers(List<HttpExceptionCallback> exceptionHandlers) {
        this.mExceptionHandlers = exceptionHandlers;
    }

    /**
     * Reported as host_change in RetryInterceptor's retry statistics.
     */
    public boolean isChanageHost() {
        return isChanageHost;
    }

    public void setChanageHost(boolean chanageHost) {
        isChanageHost = chanageHost;
    }
}
