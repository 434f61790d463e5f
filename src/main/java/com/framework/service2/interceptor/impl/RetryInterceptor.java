/*
 * Retries a remote call, up to five attempts, when the failure looks like a dead or unreachable
 * server process. It waits instead when the server reports a service not yet registered. Errors
 * are sorted by searching the full stack trace text for known substrings. The ITransmit comes from
 * the TransmitFetcher, is cached in a field shared by every call through this interceptor, and is
 * set on the chain before each invoke.
 */
package com.framework.service2.interceptor.impl;

import android.util.Log;

import com.framework.service2.CombineException;
import com.framework.service2.aidl.ITransmit;
import com.framework.service2.interceptor.Chain;
import com.framework.service2.interceptor.Interceptor;
import com.framework.service2.keepalive.KeepAlive;
import com.framework.service2.proxy.transmit.TransmitFetcher;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 *  远程接口调用失败, 重试拦截器
 */
public class RetryInterceptor implements Interceptor {

    final static int maxRetryTimes = 5;
    final static long SLEEP_DURATION = 500l;
    private final String[] remoteDeadMsg = {
            "DeadObjectException",
            "transact remote server failed",
            "Unknown authority",
            "remote process probably died"
    };
    private final TransmitFetcher fetcher;
    private volatile ITransmit transmit;

    public RetryInterceptor(TransmitFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public Object intercept(Chain chain) throws Throwable {
        int times = 0;
        List<Throwable> errors = new ArrayList<>();
        int waitTime = 0;
        // times is raised before each attempt, so attempts run with times 1 to 5; after five IPC
        // failures all collected errors are thrown together.
        while (times++ < maxRetryTimes) {
            try {
                // The transmit is cached across calls and cleared after an IPC error, so the next
                // attempt creates a new one, or takes the one the background fetch has set.
                if (transmit == null) {
                    transmit = fetcher.createTransmit();
                }
                chain.setStub(transmit);
                return chain.invoke();
            } catch (Throwable e) {
                String errorMsg = Log.getStackTraceString(e);
                Log.w("RetryInterceptor", "Invoke remote interface error, times:" + times + ", waitTime:" + waitTime + "ms", e);
                if (isIPCError(errorMsg)) {
                    // Clearing the cache forces createTransmit on the next attempt, unless the
                    // background thread has set a transmit first.
                    transmit = null;
                    // 第二次失败起, 异步拉起服务端
                    if (times > 1)
                        asyncFetchTransmit();
                    fetcher.error(e, times);
                    errors.add(e);
                    if (chain.getMethodCall().className.contains("KeepAliveService"))
                        KeepAlive.updateInterval();
                } else if (isServiceRegistryNotReady(errorMsg)) {
                    Thread.sleep(SLEEP_DURATION);
                    waitTime += SLEEP_DURATION;
                    // Waiting does not use up an attempt. Only waitTime bounds it: after nine 500
                    // ms sleeps it reaches 4500 and the error is thrown.
                    times--;
                    if (waitTime >= 4500) {
                        Log.e("RetryInterceptor", "等待时间大于4.5秒, 直接抛异常退出");
                        throw e;
                    }
                    Log.i("RetryInterceptor", "主进程已启动, 但接口未初始化, 已等待:" + waitTime + "ms");
                } else if (e instanceof InvocationTargetException) {
                    // An exception thrown by the target method itself is rethrown as its cause,
                    // with no retry.
                    throw ((InvocationTargetException) e).getTargetException();
                } else {
                    throw e;
                }
            }
        }
        throw new CombineException(errors.toString(), errors);
    }

    private void asyncFetchTransmit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures here are dropped; the retry loop creates a transmit itself if the
                    // field is still null.
                    transmit = fetcher.createTransmit();
                } catch (Throwable throwable) {
                }
            }
        }).start();
    }

    private boolean isIPCError(String errorMsg) {
        for (String error : remoteDeadMsg) {
            // Matches anywhere in the stack trace text, which includes any causes.
            if (errorMsg.contains(error)) {
                return true;
            }
        }
        return false;
    }

    private boolean isServiceRegistryNotReady(String errorMsg) {
        return errorMsg.contains("Can not found service with");
    }
}
