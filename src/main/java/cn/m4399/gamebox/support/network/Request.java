/*
 * Builds an HTTP request through chained setters and hands it to URLExecutor for execution. A
 * factory method fixes the method and pre-seeds the headers. The api, params, header and body
 * calls fill the fields that url(), headers() and body() expose to the executor, with url()
 * joining the query parameters onto the api. execute(Class) also interprets the response into an
 * AlResult of the given model.
 */
package cn.m4399.gamebox.support.network;

import android.text.TextUtils;

import cn.m4399.gamebox.support.AlLog;
import cn.m4399.gamebox.support.AlResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Request {
    public static final int TIMEOUT_CONNECTION = 45000;
    public static final int TIMEOUT_READ_STREAM = 45000;
    Headers mHeaders;
    Map<String, String> mBody;
    String mApi;
    Map<String, String> mParams;
    Method mMethod;

    private Request(final Method method) {
        mMethod = method;
        // Every request starts with the agent header from Headers.create.
        mHeaders = Headers.create();
    }

    public static Request get() {
        return new Request(Method.GET);
    }

    public static Request head() {
        return new Request(Method.HEAD);
    }

    public static Request post() {
        return new Request(Method.POST);
    }

    static Map<String, String> add(
            Map<String, String> container, final String name,
            final String value) {
        // A null container is replaced by a new HashMap, which is why callers reassign the
        // returned map. An empty name is ignored, and a null or empty value is stored as the empty
        // string, so params("a", null) stores a -> "".
        if (container == null) container = new HashMap<>();
        if (TextUtils.isEmpty(name)) return container;
        container.put(name, TextUtils.isEmpty(value) ? "" : value);
        return container;
    }

    static Map<String, String> addAll(
            Map<String, String> container, final Map<String, String> entity) {
        // Later entries overwrite earlier ones with the same key, and a null entity leaves the
        // container unchanged.
        if (container == null) container = new HashMap<>();
        if (entity != null) container.putAll(entity);
        return container;
    }

    public Request api(final String api) {
        mApi = api;
        return this;
    }

    public Request params(final String name, final String value) {
        mParams = add(mParams, name, value);
        return this;
    }

    public Request params(final Map<String, String> params) {
        mParams = addAll(mParams, params);
        return this;
    }

    public Request header(final String name, final String value) {
        mHeaders.add(name, value);
        return this;
    }

    public Request header(final Map<String, String> headers) {
        mHeaders.addAll(headers);
        return this;
    }

    public Request header(final Headers headers) {
        mHeaders.addAll(headers.map());
        return this;
    }

    public Request body(final String name, final String value) {
        mBody = add(mBody, name, value);
        return this;
    }

    public Request body(final Map<String, String> map) {
        mBody = addAll(mBody, map);
        return this;
    }

    public int method() {
        return mMethod.value();
    }

    public String url() {
        return Method.joinParams(mApi, mParams);
    }

    public Map<String, String> headers() {
        return mHeaders.map();
    }

    public Map<String, String> body() {
        return mBody;
    }

    public Response execute() {
        return new URLExecutor().execute(this);
    }

    public <T extends ResponseModel> AlResult<T> execute(Class<T> clazz) {
        return new URLExecutor().execute(this).interpret(clazz);
    }

    public void print() {
        HashMap<String, String> headers = mHeaders.map();
        // Only POST requests log the body.
        if (mMethod.equals(Method.POST)) {
            AlLog.v("\n%s %s\n \tHeaders:%s\n, \tBody: %s",
                    mMethod.name, url(), headers, jsonfy(this));
        } else {
            AlLog.v("\n%s %s\n \tHeaders:%s", mMethod.name, url(), headers);
        }
    }

    /**
     * Builds a JSON-like string for logging. Values made only of digits stay unquoted and all
     * others are wrapped in quotes, so a body of a=12 and b=x prints as {"a":12, "b":"x"}, in the
     * map's iteration order.
     */
    private static String jsonfy(Request request) {
        if (request.mBody == null) return "{}";
        Iterator<Map.Entry<String, String>> iter =
                request.mBody.entrySet().iterator();
        if (!iter.hasNext()) return "{}";
        final StringBuilder builder = new StringBuilder("{");
        // The loop exits only through the return after the last entry is written, so no trailing
        // separator is added.
        for (; ; ) {
            Map.Entry<String, String> e = iter.next();
            String value = e.getValue();
            // If not digit, use quotes.
            value = TextUtils.isEmpty(value) ?
                    "\"\"" : (TextUtils.isDigitsOnly(value) ?
                    value : "\"" + value + "\"");
            builder.append('"').append(e.getKey()).append("\":").append(value);
            if (!iter.hasNext()) return builder.append('}').toString();
            builder.append(", ");
        }
    }

    String bodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + Charsets.UTF_8;
    }
}
