/*
 * Collects diagnostics for each request in a thread-local JSONObject and sends them to the stat
 * event sink only when the request fails. logBeforeProcess records the udid, url, time, tag
 * settings and request headers. HttpLoggingNetworkInterceptor runs inside proceed on the same
 * thread and can add redirect data to the same object. On failure logWhenException adds DNS,
 * server IP, response and stack-trace data and sends the event. The finally block clears the
 * thread-local, so each call starts with a fresh object.
 */
package com.framework.net.okhttp3;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.models.DnsServerModel;
import com.framework.net.HttpDns;
import com.framework.net.NetworkCheckHandler;
import com.framework.swapper.ApplicationSwapper;
import com.framework.swapper.interfaces.IStatEvent;
import com.framework.utils.ExceptionUtils;
import com.framework.utils.JSONUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 *
 * @desc okhttp 网络拦截器，记录日志
 */

public class HttpLoggingInterceptor implements Interceptor {
    /**
     * Shared with HttpLoggingNetworkInterceptor. Because it is keyed by thread, the sharing works
     * only because the interceptor chain runs synchronously on the thread that entered intercept.
     */
    public static final ThreadLocal<JSONObject> THREAD_LOGS = new ThreadLocal<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            logBeforeProcess(chain);
            return chain.proceed(chain.request());
        } catch (Throwable e) {
            // The failure is logged and then rethrown unchanged, so the caller sees the same
            // exception.
            logWhenException(chain, e);
            throw e;
        } finally {
            // Removing the entry on both success and failure keeps data from one request from
            // showing up in the next request on a pooled thread.
            THREAD_LOGS.remove();
        }
    }

    private void logBeforeProcess(Chain chain) {
        // Every logging error is caught, so building the log never breaks the request itself.
        try {
            Request request = chain.request();
            JSONObject logMaps = getLogMaps();
            logMaps.put("udid", Config.getValue(SysConfigKey.APP_UDID));
            logMaps.put("url", request.url());
            logMaps.put("log_time", System.currentTimeMillis());
            RequestTag requestTag = request.tag(RequestTag.class);
            if (requestTag != null) {
                logMaps.put("supportHttpDns", requestTag.isSupportHttpDns());
                logMaps.put("domainType", requestTag.getDomainType());
            }
            logMaps.put("requestHeader", createHeaderJson(request.headers()));
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * OkHttp's Headers.get returns the last value of a repeated name, so only one value per header
     * name is recorded.
     */
    private org.json.JSONObject createHeaderJson(Headers headers) {
        JSONObject json = new JSONObject();
        if (headers == null) {
            return json;
        }
        Set<String> keys = headers.names();
        for (String key : keys) {
            JSONUtils.putObject(key, headers.get(key), json);
        }
        return json;
    }

    private void logWhenException(Chain chain, Throwable e) {
        try {
            NetworkCheckHandler.NetWorkKind netWorkKind = NetworkCheckHandler.checkNetwork();
            // Failures while offline are not reported at all.
            if (netWorkKind != NetworkCheckHandler.NetWorkKind.HasNet) { // 无网络情况下不打日志
                return;
            }
            Class<?>[] ignoreExceptions = new Class[]{
                    SocketTimeoutException.class,
                    SSLException.class,
                    JSONException.class
            };
            // The check compares exact classes, so a subclass such as SSLHandshakeException does
            // not match SSLException and is still reported.
            for (Class<?> ignoreException : ignoreExceptions) {
                // 过滤掉 SocketTimeoutException / SSLException / JSONException
                if (ignoreException == e.getClass()) {
                    return;
                }
            }
            JSONObject logMaps = getLogMaps();
            logMaps.put("dnsType", HttpDns.getInstance().getDnsType());
            Request request = chain.request();
            // The server IP is looked up by the request's host; if HttpDns has no model for that
            // host, no serverIp is logged.
            DnsServerModel serverModel = HttpDns.getInstance().getDnsServerModel(request.url().host());
            if (serverModel != null) {
                logMaps.put("serverIp", serverModel.toIpStr());
            }
            // Only ResponseException carries a Response. Other failures are reported with just the
            // DNS data and the stack trace.
            if (e instanceof ResponseException) {
                ResponseException responseException = (ResponseException) e;
                Response response = responseException.getResponse();
                if (response != null) {
                    logMaps.put("code", response.code());
                    logMaps.put("responseHeader", createHeaderJson(response.headers()));
                    logMaps.put("message", response.message());
                    // string() reads the whole remaining body into memory and consumes it.
                    logMaps.put("body", response.body().string());
                }
            }
            logMaps.put("error", ExceptionUtils.buildStackTrace(e));
            // Nothing is sent if no stat event sink is registered, though the collected data is
            // still built.
            IStatEvent statEvent = ApplicationSwapper.getInstance().getStatEvent();
            if (statEvent != null) {
                Map<String, Object> logs = new HashMap<>();
                logs.put("http_log", logMaps);
                logs.put("code", 1);
                statEvent.onEventLog("http_api_request_monitor", logs, true);
            }
        } catch (Throwable e1) {
            Timber.e(e1);
        }
    }

    /**
     * Creates the object on first use on this thread, so the first of the two interceptors to log
     * sets it up.
     */
    private JSONObject getLogMaps() {
        JSONObject logMaps = THREAD_LOGS.get();
        if (logMaps == null) {
            logMaps = new JSONObject();
            THREAD_LOGS.set(logMaps);
        }
        return logMaps;
    }
}
