/*
 * Integer codes for the HTTP method accepted by request.
 */
package com.framework.net;

public class HttpRequestMethod {
	/**
	 * http请求GET方法
	 */
	public static final int GET = 1;

	/**
	 * http请求POST方法
	 */
	public static final int POST = 2;
}
