package com.framework.net;

/**
 * Mixes real HTTP statuses with negative client-side codes. HttpRequestHelper maps exceptions to
 * -101, -102, -103 and -105, and HttpDnsLoader uses -1.
 */
public class HttpStatusCode {
	/**
	 * 字段定义:和http协议无关字段
	 */
	// 异常回调 peer not verified
	public static final int CODE_10001 = -101;

	// 异常回调 JSONException
	public static final int CODE_10002 = -102;

	// 异常回调 SOCKET_TIME_OUT
	public static final int CODE_10003 = -103;

	public static final int CODE_10004 = -104;

	// 内存不足
	public static final int CODE_10005 = -105;

	// 服务不可用
	public static final int CODE_503 = 503;

	// HTTP请求成功
	public static final int CODE_200 = 200;

	// 错误的请求 请求的语义或是参数有错。
	public static final int CODE_400 = 400;

	// 无法找到客户端请求的资源。
	public static final int CODE_404 = 404;

	public static final int CODE_0 = 0;

	// 未知
	public static final int CODE_UNKNOWN = -1;

}
