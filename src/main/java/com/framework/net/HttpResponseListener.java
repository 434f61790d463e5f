/*
 * Holds the per-request options and state that HttpRequestHelper reads and updates while a request
 * runs, and declares the callbacks through which results reach the caller. Callers set the cache
 * key, headers, retry count, user agent and flags before sending. During the request the helper
 * moves the data kind from NoData to Cache or HttpRequest and sets or clears the host-changed
 * flag. generateHttpCacheUniqueKey must run after both the cache key and the token header are set,
 * since it appends the token's value to the key.
 */
package com.framework.net;

import android.text.TextUtils;

import com.framework.providers.HttpExceptionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpResponseListener {

	/**
	 * 是否为静态数据请求
	 */
	private boolean isStatic = false;
	/**
	 * Decides whether the helper serves a cached copy first and saves successful responses under
	 * the real cache key.
	 */
	private boolean mReadCache;
	private boolean mReloadData;
	private boolean mIsLoadedCache;
	/**
	 * Governs only whether generateHttpCacheUniqueKey extends the cache key; reading and saving
	 * cache follow mReadCache.
	 */
	private boolean enableCache = false;
	/**
	 * Set by the helper when it retries on another host, and cleared once the failure is reported.
	 */
	private boolean isHostChange = false;
	private ServerAPIHostChangedListener mAPIHostChangedListener;
	private final int mDomainType;
	/**
	 * Starts as NoData and is changed by the helper; it selects the failure type reported on
	 * error.
	 */
	private HttpResponseDataKind mResponseDataKind;
	private String mUrl;
	private String mCustomUserAgent;
	private int mMaxRetry = 3;
	/**
	 * Stays null until a header is added; the helper accepts a null map.
	 */
	private Map<String, String> mHeaders;

	private List<HttpExceptionCallback> mExceptionHandlers;

	/**
	 * 用于区分存储缓存数据用的key,该字段部分缓存数据是为了能根据不同条件缓存不同的数据 例如登录与非登非登请求同一url时，tip值不同需要存储不用数据
	 */
	private String mHttpCacheKey;
	private String mHttpCacheUniqueKey;

	public HttpResponseListener(int domainType) {
		mDomainType = domainType;
		mResponseDataKind = HttpResponseDataKind.NoData;
	}

	/** 字段值表示是否为静态数据请求 **/
	public boolean isStatic() {
		return isStatic;
	}

	/** SET字段值表示是否为静态数据请求 **/
	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	/**
	 * The helper returns this value as is from its own onPreResponse; the default accepts every
	 * response.
	 */
	protected boolean onPreResponse(int statusCode,
			Map<String, String> responseHeader, long totalLength) {
		return true;
	}

	public void setEnableCache(boolean enabledCache) {
		this.enableCache = enabledCache;
	}

	public void setHostChange(boolean isHostChange) {
		this.isHostChange = isHostChange;
	}

	public void setAPIHostChangedListener(ServerAPIHostChangedListener listener) {
		mAPIHostChangedListener = listener;
	}

	public boolean isAPIHostChanged() {
		return isHostChange;
	}

	/**
	 * Does nothing when no host-changed listener is set.
	 */
	public void notifyAPIHostChanged(String newHost) {
		if (mAPIHostChangedListener == null)
			return;
		mAPIHostChangedListener.notifyAPIHostChanged(newHost);
	}

	public HttpResponseDataKind getResponseDataKind() {
		return mResponseDataKind;
	}

	public void setResponseDataKind(HttpResponseDataKind responseDataKind) {
		// A null kind is ignored so the current kind is kept.
		if (null == responseDataKind) {
			return;
		}
		mResponseDataKind = responseDataKind;
	}

	public boolean getReadCache() {
		return mReadCache;
	}

	public boolean isLoadedCache() {
		return mIsLoadedCache;
	}

	public void setIsLoadedCache(boolean isLoadedCache) {
		mIsLoadedCache = isLoadedCache;
	}

	public void setReadCache(boolean readCache) {
		mReadCache = readCache;
	}

	/**
	 * 是否作为数据请求 发起方自定义 例如应用启动时候的加载图片需要设置为true 其他地方不要设置
	 */
	public boolean getReLoadData() {
		return mReloadData;
	}

	/**
	 * 是否作为数据请求 发起方自定义 例如应用启动时候的加载图片需要设置为true 其他地方不要设置
	 */
	public void setReLoadData(boolean isReLoadData) {
		mReloadData = isReLoadData;
	}

	public int getDomainType() {
		return mDomainType;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public int getMaxRetry() {
		return mMaxRetry;
	}

	public void setMaxRetry(int maxRetry) {
		this.mMaxRetry = maxRetry;
	}

	public String getCustomUserAgent() {
		return mCustomUserAgent;
	}

	public void setCustomUserAgent(String customUserAgent) {
		this.mCustomUserAgent = customUserAgent;
	}

	/**
	 * Creates the map on first use; an existing key is overwritten.
	 */
	public void addHeader(String key, String value) {
		if (null == mHeaders) {
			mHeaders = new HashMap<String, String>();
		}
		mHeaders.put(key, value);
	}

	/**
	 * A null or empty map is ignored and does not create the header map.
	 */
	public void addHeader(Map<String, String> headers) {
		if (headers == null || headers.isEmpty())
			return;
		if (null == mHeaders) {
			mHeaders = new HashMap<String, String>();
		}
		mHeaders.putAll(headers);
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	/**
	 * Example: with cache key "/list" and a token header value "t1", the key becomes
	 * "/list&uniqueKey=t1", keeping one user's cache apart from another's; without caching
	 * enabled, headers or a token, the key is left unchanged.
	 */
	public void generateHttpCacheUniqueKey() {
		mHttpCacheUniqueKey = null;
		if (!enableCache) {
			return;
		}
		if (mHeaders == null) {
			return;
		}
		String paramValue = mHeaders.get(HttpHeaderKey.TOKEN);
		if (!TextUtils.isEmpty(paramValue)) {
			mHttpCacheUniqueKey = "&uniqueKey=" + paramValue;
		}
		// The suffix is appended to the current key on each call that finds a token.
		if (!TextUtils.isEmpty(mHttpCacheUniqueKey)) {
			mHttpCacheKey += mHttpCacheUniqueKey;
		}
	}

	/**
	 * 设置httpcachekey, 以区分不同的缓存数据为,唯一标识
	 * 
	 * @param cacheKey
	 *            缓存数据key
	 */
	public void setHttpCacheKey(String cacheKey) {
		mHttpCacheKey = cacheKey;
	}

	/**
	 * 获取定义好的httpchacekey
	 * 
	 * @return 返回该字段
	 */
	public String getHttpCacheKey() {
		return mHttpCacheKey;
	}

	public List<HttpExceptionCallback> getExceptionHandlers() {
		return mExceptionHandlers;
	}

	public void setExceptionHandlers(
			List<HttpExceptionCallback> exceptionCallbacks) {
		this.mExceptionHandlers = exceptionCallbacks;
	}

	/**
	 * @param responseString
	 *            服务器返回的数据
	 * @param responseHeader
	 *            服务器返回的header
	 * @param headers
	 *            请求的header
	 * @param isChanged
	 *            服务器返回的数据和缓存是否一样。 true：不一样 false:一样
	 * @return 响应码
	 */
	public abstract int onSuccess(String responseString,
			Map<String, String> responseHeader, Map<String, String> headers,
			boolean isChanged);

	/**
	 * 请求失败
	 * 
	 * @param responseThrow
	 *            服务器返回的错误
	 * @param errorCode
	 *            错误码
	 * @param responseString
	 *            服务器返回的数据
	 * @param failureType
	 *            请求失败类型，是否正常反馈返回错误
	 */
	public abstract void onFailure(Throwable responseThrow, int errorCode,
			String responseString, int failureType,
			Map<String, String> responseHeader);

	/**
	 * 进度条
	 * 
	 * @param uploadSize
	 *            上传大小
	 * @param totalSize
	 *            总大小
	 */
	public abstract void onProgress(long uploadSize, long totalSize);

	/**
	 * 请求完成
	 */
	public abstract void onFinish();
}
