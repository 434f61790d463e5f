/*
 * IOException that carries an unsuccessful OkHttp Response. RetryInterceptor throws it for non-2xx
 * responses, and HttpLoggingInterceptor unpacks it to log the code, headers and body. It has no
 * message, so getMessage() returns null.
 */
package com.framework.net.okhttp3;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

/**
 *
 * @desc 网络请求异常
 */

public class ResponseException extends IOException {
    private Map<String, String> mHeaders;
    private Response mResponse;

    public ResponseException(Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Joins all values of each header name, with a space after every value. Example: two
     * Set-Cookie values a=1 and b=2 become "a=1 b=2 ". The map is kept and refilled on every call,
     * with repeated names overwritten.
     */
    public Map<String, String> getHandlers() {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        if (mResponse != null) {
            Set<String> allHeaders = mResponse.headers().names();
            for (String headKey : allHeaders) {
                List<String> headVals = mResponse.headers().values(headKey);
                String finalVal = "";
                if (headVals != null) {
                    for (String str : headVals) {
                        finalVal += str;
                        finalVal += " ";
                    }
                }
                mHeaders.put(headKey, finalVal);
            }
        }
        return mHeaders;
    }
}
