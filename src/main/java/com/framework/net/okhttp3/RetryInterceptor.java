/*
 * Retries a tagged request up to its RequestTag retry count, clamped to 1..20, and treats any
 * non-2xx response as a failure through ResponseException. After a failure it sleeps 300 ms and
 * tries again, unless the attempts are used up, the host was already switched, or HttpDns can be
 * used. In the HttpDns case it switches DNS and rethrows. When more than one attempt was made it
 * reports the outcome to the stat event sink. Untagged requests pass straight through.
 */
package com.framework.net.okhttp3;

import android.os.SystemClock;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.constance.NetworkConstant;
import com.framework.net.HttpDns;
import com.framework.net.NetworkCheckHandler;
import com.framework.swapper.ApplicationSwapper;
import com.framework.swapper.interfaces.IStatEvent;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 *
 * @desc 请求重试拦截器
 */

public class RetryInterceptor implements Interceptor {

    private final long mRetrySleepTimeMS = 300;

    public RetryInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RequestTag requestTag = request.tag(RequestTag.class);
        if (requestTag == null) {
            return chain.proceed(request);
        } else {
            NetworkCheckHandler.NetWorkKind checkNetWorkKind = NetworkCheckHandler.NetWorkKind.NoNet;
            int tryCount = 0;
            Response response = null;
            int maxTry = requestTag.getRetryCount();
            // HttpDns switching is only considered when the startup config's default environment
            // equals "online".
            boolean onlineEnv = ApplicationSwapper.getInstance().getStartupConfig().getDefaultEnv().equals("online"); // 只有线上环境支持httpdns

            // Examples: a retry count of 0 gives 1 attempt, 3 gives 3, and 50 is capped at 20; a
            // negative stored count is already turned into 3 by getRetryCount.
            maxTry = Math.min(20, Math.max(1, maxTry));//重试次数限制在1到20之间
            while (true) {
                tryCount++;
                boolean isChangeDns = false;
                boolean isSuccess;
                try {
                    try {
                        // The failed response from the previous attempt is closed before the next
                        // attempt so its connection and body are released.
                        if (response != null) {
                            response.close();
                        }
                        response = chain.proceed(request);
                        if (!response.isSuccessful()) {
                            // A non-2xx response is rethrown as an exception so it goes through
                            // the same retry decision as a network error.
                            throw new ResponseException(response);
                        }
                        isSuccess = true;
                    } catch (Exception e) {
                        // tryCount counts attempts, so with maxTry 3 the third failure is
                        // rethrown.
                        if (tryCount >= maxTry) {
                            throw e;
                        }
                        boolean isChange = ApplicationSwapper.getInstance().getServerHostManager().isHostChange(request.url().toString());
                        if (isChange) {//切换过host,直接抛出
                            throw e;
                        }
                        // After the DNS switch this call ends with the exception; it is not
                        // retried here with the new DNS.
                        if (onlineEnv && openHttpdns() && requestTag.isSupportHttpDns()
                                && NetworkCheckHandler.checkNetwork() == NetworkCheckHandler.NetWorkKind.HasNet) {
                            HttpDns.getInstance().changeDns();
                            isChangeDns = true;
                            throw e;
                        }
                        // The sleep blocks the calling thread before the loop tries again.
                        SystemClock.sleep(mRetrySleepTimeMS);
                        Timber.tag(NetworkConstant.LOG_TAG).e(e, request.url() + "");
                        isSuccess = false;
                    }
                } catch (Throwable e) {
                    // A failure on the first attempt is not reported, so a request with maxTry 1
                    // never produces a retry event.
                    if (tryCount > 1) {
                        RetryStatModel retryStatModel = new RetryStatModel();
                        retryStatModel.isChangeDns = isChangeDns;
                        retryStatModel.mTryCount = tryCount;
                        retryStatModel.mMaxTry = maxTry;
                        retryStatModel.mUrl = chain.request().url().toString();
                        retryStatModel.isChangeHost = requestTag.isChanageHost();
                        doStatRetry(retryStatModel, false);
                    }
                    throw e;
                }
                // This is reached after a success or a retryable failure. Example: failing on
                // tries 1 and 2 and succeeding on try 3 sends success 0 with retry 2, then success
                // 1 with retry 3.
                if (tryCount > 1) {
                    RetryStatModel retryStatModel = new RetryStatModel();
                    retryStatModel.isChangeDns = false;
                    retryStatModel.mTryCount = tryCount;
                    retryStatModel.mMaxTry = maxTry;
                    retryStatModel.mUrl = chain.request().url().toString();
                    retryStatModel.isChangeHost = requestTag.isChanageHost();
                    doStatRetry(retryStatModel, isSuccess);
                }
                if (isSuccess) {
                    return response;
                }
            }
        }
    }

    private boolean openHttpdns() {
        // Only the values 1, 2 and 3 count as enabled; any other integer disables HttpDns
        // switching.
        int openHttpDnsIntValue = (Integer) Config.getValue(SysConfigKey.OPEN_API_HTTPDNS);
        return openHttpDnsIntValue == 1 || openHttpDnsIntValue == 2 || openHttpDnsIntValue == 3;
    }

    /**
     * Holds the values for one retry statistics event; it is filled in intercept and read only by
     * doStatRetry.
     */
    static class RetryStatModel {
        private int mMaxTry;//最大尝试次数
        private int mTryCount;//尝试的次数
        private boolean isChangeDns = false;// 是否切换了dns
        private String mUrl = "";// 尝试的请求url
        private boolean isChangeHost = false;// 是否切换了host
    }

    /**
     * Every value is sent as a string, with the flags and success encoded as "1" or "0".
     */
    private void doStatRetry(RetryStatModel retryStatModel, boolean isSuccess) {
        if (retryStatModel == null) {
            return;
        }
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("max_try", retryStatModel.mMaxTry + "");
        maps.put("url", retryStatModel.mUrl + "");
        maps.put("retry", retryStatModel.mTryCount + "");
        maps.put("dns_change", retryStatModel.isChangeDns ? "1" : "0");
        maps.put("host_change", retryStatModel.isChangeHost ? "1" : "0");
        maps.put("success", !isSuccess ? "0" : "1");
        IStatEvent statEvent = ApplicationSwapper.getInstance().getStatEvent();
        if (statEvent != null) {
            statEvent.onEventLog("yxh_api_retry", maps, false);
        }
    }
}
