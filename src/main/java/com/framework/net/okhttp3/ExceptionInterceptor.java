/*
 * OkHttp interceptor that lets the exception handlers in a request's RequestTag replace an
 * exception thrown further down the chain with a made-up plain-text response. Requests without a
 * tag pass straight through, and if no handler supplies content the original exception is
 * rethrown.
 */
package com.framework.net.okhttp3;

import android.text.TextUtils;

import com.framework.providers.HttpExceptionCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 *
 * @desc 异常拦截器
 */

public class ExceptionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestTag requestTag = request.tag(RequestTag.class);
        if (requestTag == null) {
            return chain.proceed(request);
        } else {
            try {
                Request newRequest = chain.request();
                return chain.proceed(newRequest);
            } catch (Exception e) {
                // 获取ExceptionHandler
                List<HttpExceptionCallback> exceptionHandlerList = requestTag.getExceptionHandlers();
                // Handlers are tried in list order and the first non-empty string wins; later
                // handlers are not asked. A null or empty list means no substitution.
                if (exceptionHandlerList != null && exceptionHandlerList.size() > 0) {
                    for (HttpExceptionCallback httpExceptionCallback : exceptionHandlerList) {
                        String content = httpExceptionCallback.onPreException(e);
                        if (!TextUtils.isEmpty(content)) {
                            // The made-up response has code 100 and an empty message. OkHttp's
                            // isSuccessful() is false for 100, so callers that check it still see
                            // a failure.
                            return new Response.Builder()
                                    .request(request)
                                    .protocol(Protocol.HTTP_1_1)
                                    .message("")
                                    .code(100)
                                    .body(ResponseBody.create(MediaType.parse("text/plain"), content))
                                    .build();
                        }
                    }
                }
                // Only Exception is caught here; an Error passes through without the handlers
                // being asked.
                throw e;
            }
        }
    }
}
