/*
 * Values passed as failureType to HttpResponseListener.onFailure.
 */
package com.framework.net;

public class HttpRequestFailureType {
	
	/**
	 * 带有缓存数据
	 */
	public static final int FAILURE_WITH_CACHE = 0;
	/**
	 * 无缓存数据
	 */
	public static final int FAILURE_WITHOUT_CACHE = 1;

}
