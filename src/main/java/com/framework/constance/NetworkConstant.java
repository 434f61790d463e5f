/*
 * Holds constants shared by the HTTP request code: a timeout of 10 * 1000, a retry limit of 3,
 * keys for request flags and body data, two log codes and a log tag.
 */
package com.framework.constance;

/**
 * API网络请求常量
 *
 */
public class NetworkConstant {
    public static final int HTTP_TIMEOUT = 10 * 1000; // 超时
    public static final int HTTP_MAX_RETRIES = 3; // n次重试

    public static final String REQUEST_KEY_IS_STATIC = "is_static_request";
    public static final String REQUEST_KEY_ISCHANGEHOST = "is_change_host";
    public static final String REQUEST_BODY_TYPE = "BODY_TYPE"; //请求body类型
    public static final String REQUEST_BODY_BYTES = "BYTE_ARRAY_BODY"; //请求body

    public static final int LOG_CODE_HTTP_REQUEST_ERROR = 1;
    public static final int LOG_CODE_JSON_FORMAT_INVALID = 2;
    /**
     * Unlike the other fields, LOG_TAG is not final, so code can reassign it at runtime.
     */
    public static String LOG_TAG = "HTTP_LOG";


}
