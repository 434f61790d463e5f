/*
 * Network-level interceptor that, when a response comes back as HTTP 302, adds the socket details
 * and the redirect headers to the thread-local log object that HttpLoggingInterceptor fills.
 * Nothing is reported from here. The data leaves only through HttpLoggingInterceptor's failure
 * path, before its finally block clears the object.
 */
package com.framework.net.okhttp3;

import com.framework.utils.JSONUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.util.Set;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 *
 * @desc okhttp 网络拦截器
 */

public class HttpLoggingNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 先拿到response
        Response response = chain.proceed(chain.request());
        // Logging happens after proceed, so the response is returned unchanged whether or not
        // logging succeeds.
        logRedirectInfo(chain, response);
        return response;
    }

    private void logRedirectInfo(Chain chain, Response response) {
        // Only 302 is matched; 301, 303, 307 and 308 responses are not logged.
        if (response == null || response.code() != HttpURLConnection.HTTP_MOVED_TEMP) {
            return;
        }
        try {
            JSONObject logMaps = getLogMaps();
            Connection connection = chain.connection();
            if (connection != null) {
                Socket socket = connection.socket();
                if (socket != null) {
                    // Records the remote address, remote port and local socket address, and
                    // appends the route's proxy when a route exists.
                    String socketInfo = "address:" + socket.getInetAddress() + ", port:" + socket.getPort() + ", localAddress:" + socket.getLocalSocketAddress();
                    Route route = connection.route();
                    if (route != null) {
                        Proxy proxy = connection.route().proxy();
                        if (proxy != null) {
                            socketInfo +=", proxy:" + proxy;
                        }
                    }
                    // optJSONArray returns null when the key is absent, so the first 302 creates
                    // and stores the array and later ones append to it. socketInfo is skipped when
                    // no socket is available, so its length can differ from redirect.
                    JSONArray socketInfos = logMaps.optJSONArray("socketInfo");
                    if (socketInfos == null) {
                        socketInfos = new JSONArray();
                        logMaps.put("socketInfo", socketInfos);
                    }
                    socketInfos.put(socketInfo);
                }
            }
            JSONArray redirectHeaders = logMaps.optJSONArray("redirect");
            if (redirectHeaders == null) {
                redirectHeaders = new JSONArray();
                logMaps.put("redirect", redirectHeaders);
            }
            redirectHeaders.put(createHeaderJson(response.headers()));
        } catch (Throwable e) {
            // Logging errors are swallowed so the response still reaches the caller.
            Timber.e(e);
        }
    }

    /**
     * Like the copy in HttpLoggingInterceptor, this keeps only the last value of a repeated header
     * name.
     */
    private JSONObject createHeaderJson(Headers headers) {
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

    private JSONObject getLogMaps() {
        // The entry is removed only by HttpLoggingInterceptor's finally block, so clearing depends
        // on that interceptor wrapping this call.
        JSONObject logMaps = HttpLoggingInterceptor.THREAD_LOGS.get();
        if (logMaps == null) {
            logMaps = new JSONObject();
            HttpLoggingInterceptor.THREAD_LOGS.set(logMaps);
        }
        return logMaps;
    }
}
