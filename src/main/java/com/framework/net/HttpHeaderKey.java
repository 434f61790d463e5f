/*
 * Header names sent with API requests; HttpResponseListener reads the TOKEN header's value to make
 * cache keys per user.
 */
package com.framework.net;

public class HttpHeaderKey {
	public static final String SESSION = "MSESSIONID";

	public static final String DEMOD = "dmode";

	public static final String MUDID = "mudid";

	/**
	 * Its value becomes the unique suffix appended in generateHttpCacheUniqueKey.
	 */
	public static final String TOKEN = "mauth";
	// 头部公共参数
	public static final String DEVICEID = "X-Yxh1";
	public static final String HTTPS_ENV = "current-env";
	public static final String OAID = "X-Yxh2";
	public static final String ANDROID_ID = "X-Yxh3";
	public static final String IMEI = "X-Yxh4";
	public static final String IMSI = "X-Yxh5";

	public static final String SM_DEVICEID = "SM-DEVICEID";

	public final static String PAUTH = "pauth";

	// 区域代码
	public final static String AREA = "mareacode";

	/**
	 * 当前语言
	 */
	public final static String LANGUAGE = "mlang";

	public static final String MAUTH_CODE = "mauthcode";

}
