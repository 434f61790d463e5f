/*
 * Immutable holder for a request's method, header map and body. The constructor takes the method
 * from its second argument.
 */
package cn.m4399.analy;

import java.util.Map;

/**
 * <p/>
 * 网络请求的方法、请求头与请求体
 */
public final class HttpRequest {
    public final String method;
    public final Map params;
    public final RequestBody body;

    public HttpRequest(final String url,
                       String bodyString,
                       Map params,
                       final RequestBody body) {
        this.method = bodyString;
        this.params = params;
        this.body = body;
    }
}
