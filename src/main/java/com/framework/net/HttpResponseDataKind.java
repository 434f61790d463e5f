package com.framework.net;

/**
 * Source of the data a listener has received. It starts at NoData and is moved to Cache or
 * HttpRequest by HttpRequestHelper.
 */
public enum HttpResponseDataKind {
	/**
	 * 无数据返回状态 对应值-1
	 */
	NoData(-1),

	/**
	 * 数据来自缓存  对应值0
	 */
	Cache(0),

	/**
	 * 来自http request网络请求 对应值1
	 */
	HttpRequest(1);

	/**
	 * 枚举对应返回状态值
	 */
	private int mKindCode = -1;

	public void setKindCode(int code) {
		mKindCode = code;
	}

	public int getKindCode() {
		return mKindCode;
	}

	private HttpResponseDataKind(int code) {
		mKindCode = code;
	}
}
