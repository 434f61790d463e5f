/*
 * Runs the rest of the chain against a target freshly taken from the ProxyFetcher, up to RETRY
 * times. Each failure is reported to the fetcher and followed by a 50 ms pause. After the fifth
 * failure the last exception is rethrown.
 */
package com.framework.service.interceptor.impl;

import android.util.Log;

import com.framework.service.fetcher.proxy.ProxyFetcher;
import com.framework.service.interceptor.Interceptor;

/**
 * 重试机制.
 */
public class RetryInterceptor<T> implements Interceptor {

    static final int RETRY = 5;
    ProxyFetcher proxyFetcher;

    public RetryInterceptor(ProxyFetcher proxyFetcher) {
        this.proxyFetcher = proxyFetcher;
    }

    @Override
    public Object intercept(Chain chain) throws Exception {
        int tryTime = 0;
        Exception exception = null;
        // tryTime is incremented in the test, so attempts run with tryTime 1 to 5, and the loop
        // exits when the check reads 5 < 5; the pause also follows the final failure.
        while (tryTime++ < RETRY) {
            try {
                Object impl = this.proxyFetcher.getProxy();
                if (impl == null) {
                    throw new NullPointerException("null object from proxyFetcher.getProxy()");
                }
                chain.setTarget(impl);
                return chain.invoke();
            } catch (Exception e) {
                exception = e;
                Throwable err = e;
                while (err.getCause() != null) {
                    err = err.getCause();
                }
                Log.e("gamecenter", "invokeImpl error :" + err + ",times " + tryTime + ", sleep 50ms");
                proxyFetcher.error(e);
                Thread.sleep(50);
            }
        }
        throw exception;
    }
}
