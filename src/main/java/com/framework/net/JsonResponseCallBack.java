/*
 * Turns the raw string callbacks of BaseResponseCallBack into the subclass hooks onResponseSuccess
 * and onResponseFailure, and hands each hook to postRunable instead of calling it directly.
 * mResponseContent holds the body of the last success and is reset to empty on failure.
 * parseResponse is a separate static helper that turns a body into a JSON object or array, an
 * unquoted string, or the trimmed text.
 */
package com.framework.net;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 *
 * @desc 网络请求回调，该回调为Json字符串的回调转化
 *
 */

public abstract class JsonResponseCallBack extends BaseResponseCallBack {
    protected String mResponseContent = "";

    public JsonResponseCallBack() {
    }

    @Override
    public void onProgress(final long bytesWritten, final long totalSize) {
    }

    @Override
    public void onSuccess(final int statusCode, final Map<String, String> headers, String response) {
        // The body is stored before the hook is posted, so mResponseContent already holds the new
        // body even if onResponseSuccess has not run yet.
        mResponseContent = response;
        postRunable(new Runnable() {
            @Override
            public void run() {
                onResponseSuccess(statusCode, headers, response);
            }
        });
    }

    @Override
    public void onFailure(final int statusCode, final Map<String, String> headers, Throwable throwable) {
        mResponseContent = "";//出错后将response置为空
        postRunable(new Runnable() {
            @Override
            public void run() {
                // The failure hook always gets null as responseString, so subclasses must not
                // assume a body is present.
                onResponseFailure(statusCode, headers, null, throwable);
            }
        });
    }

    abstract protected void onResponseSuccess(int statusCode, Map<String, String> headers, String response);

    abstract protected void onResponseFailure(int statusCode, Map<String, String> headers, String responseString, Throwable throwable);

    @Override
    public void onFinish() {
    }

    /**
     * parseResponse
     *
     * @param responseBody 响应内容
     * @return JSON对象/数组，去掉引号的字符串，或原字符串；内容为空时返回null
     * @throws JSONException
     */
    public static Object parseResponse(String responseBody) throws JSONException {
        if (TextUtils.isEmpty(responseBody)) {
            return null;
        }
        Object result = null;
        // trim the string to prevent start with blank, and test if the string
        // looks like JSON before handing it to the parser
        responseBody = responseBody.trim();
        // Example: "  {\"a\":1} " trims to {"a":1} and the tokener returns a JSONObject; text
        // inside the braces that is not valid JSON throws JSONException rather than falling back.
        if ((responseBody.startsWith("{") && responseBody.endsWith("}"))
                || (responseBody.startsWith("[") && responseBody.endsWith("]"))) {
            result = new JSONTokener(responseBody).nextValue();
        } else if (responseBody.startsWith("\"") && responseBody.endsWith("\"")) {
            // Example: "\"ok\"" becomes ok; escape sequences inside the quotes are left as
            // written.
            result = responseBody.substring(1, responseBody.length() - 1);
        }
        // 无法解析时返回去掉首尾空白的原字符串
        if (null == result) {
            // This is reached only when neither shape matched. Input such as abc or 123 comes back
            // as the trimmed String, not as a number.
            result = responseBody;
        }
        return result;
    }
}
