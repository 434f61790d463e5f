/*
 * Sends API requests for an HttpResponseListener through the inherited doRequestWithAgent,
 * optionally serving a cached copy before the network result. request checks its arguments, may
 * deliver the cached body through loadHttpCache, then hands over to loadNetworkData. Its callback
 * sets the listener's data kind, compares fresh and cached bodies, stores the response, and on
 * failure may retry once on another API host before reporting. The listener carries the state
 * these steps share: data kind, host-changed flag, headers and cache key, while a StringBuilder
 * carries the delivered cached body from the cache step to the network step.
 */
package com.framework.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.constance.NetworkConstant;
import com.framework.manager.cache.CacheModel;
import com.framework.manager.cache.HttpCacheManager;
import com.framework.manager.network.NetworkStatusManager;
import com.framework.swapper.ApplicationSwapper;
import com.framework.swapper.interfaces.IStatEvent;
import com.framework.utils.JSONUtils;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HttpRequestHelper extends BaseHttpRequestHelper {

	private static HttpRequestHelper mInstance;

	/**
	 * Locks on the class on every call and creates the single instance lazily.
	 */
	public static HttpRequestHelper getInstance() {

		synchronized (HttpRequestHelper.class) {
			if (null == mInstance) {
				mInstance = new HttpRequestHelper();
			}
		}
		return mInstance;
	}

	@Override
	protected void initHttpClient() {
		// Sets the inherited retry limit to three.
		mMaxRetry = 3;
	}

	private void loadHttpCache(String key,
			final StringBuilder cacheResponseContainer,
			final HttpResponseListener responseListener) {
		// Only a listener that has received nothing yet is offered cached data.
		if (responseListener.getResponseDataKind() == HttpResponseDataKind.NoData) {
			HttpCacheManager.getInstance().syncGetJsonCache(key,
					new HttpCacheManager.IGetCacheCallback() {
						@Override
						public void onCache(String userKey, CacheModel cacheModel) {
							boolean cacheData = !TextUtils.isEmpty(cacheModel
									.getResponseBody());

							if (cacheData) {

								// Rechecked inside the callback, so a cache result arriving after
								// the network response has set the kind to HttpRequest is dropped
								// rather than overwriting fresher data.
								if (HttpResponseDataKind.NoData == responseListener
										.getResponseDataKind()) {
									responseListener.setIsLoadedCache(true);
									responseListener
											.setResponseDataKind(HttpResponseDataKind.Cache);
									// The delivered body is kept so the network step can tell
									// whether the fresh response differs from what the caller
									// already has.
									cacheResponseContainer.append(cacheModel
											.getResponseBody());
									responseListener.onSuccess(
											cacheModel.getResponseBody(),
											cacheModel.getResponseHeader(),
											cacheModel.getRequestHeader(), true);
								}
							}

						}
					});
		}
	}

	public IHandle request(String url, Map<String, Object> params,
			int method, HttpResponseListener responseListener) {

		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("Illegal URL,should not be empty");
		}
		if (null == responseListener) {
			throw new IllegalArgumentException(
					"Illegal HttpResponseListener,should not be null");
		}

		// The same key is used to read the cache here and to save the response later, so a key
		// extended by generateHttpCacheUniqueKey must be set before this call.
		final String finalCacheKey = responseListener.getHttpCacheKey();

		boolean needReadCache = responseListener.getReadCache();

		if (needReadCache) {
			// Stays empty if the cache has no body, which leaves isData true in the network
			// callback.
			final StringBuilder cacheResponseContainer = new StringBuilder();
			loadHttpCache(finalCacheKey, cacheResponseContainer,
					responseListener);
			return loadNetworkData(url, params, method, finalCacheKey,
					cacheResponseContainer, responseListener);
		} else {
			return loadNetworkData(url, params, method, finalCacheKey,
					null, responseListener);
		}

	}

	private IHandle loadNetworkData(final String url,
			final Map<String, Object> params, final int method,
			final String finalCacheKey,
			final StringBuilder cacheResponseContainer,
			final HttpResponseListener responseListener) {

		JsonResponseCallBack requestTask = new JsonResponseCallBack() {

			@Override
			public void onFinish() {
				responseListener.onFinish();
			}

			@Override
			public boolean onPreResponse(int statusCode,
					Map<String, String> responseHeader, long totalLength) {
				return responseListener.onPreResponse(statusCode,
						responseHeader, totalLength);

			}

			@Override
			public void onResponseSuccess(int statusCode,
					Map<String, String> responseHeader, String removeTn) {

				boolean isData = true;
				// The code is set on the shared enum constant, so it applies to every listener: it
				// ends as 2 when cached data was delivered first and as 1 otherwise.
				HttpResponseDataKind.HttpRequest.setKindCode(1);
				if (HttpResponseDataKind.NoData == responseListener
						.getResponseDataKind()) {
					HttpResponseDataKind.HttpRequest.setKindCode(1);
				} else if (HttpResponseDataKind.Cache == responseListener
						.getResponseDataKind()) {
					HttpResponseDataKind.HttpRequest.setKindCode(2);
				}

				responseListener
						.setResponseDataKind(HttpResponseDataKind.HttpRequest);
				String cacheData = cacheResponseContainer == null ? null
						: cacheResponseContainer.toString();
				// The length check is a cheap shortcut before the full comparison; for example,
				// cached "abc" and fresh "abc" give isChanged false, while cached "abc" and fresh
				// "abd" reach equals and stay true.
				if (cacheData != null && !cacheData.isEmpty()
						&& cacheData.length() == removeTn.length()) {
					if (cacheData.equals(removeTn)) {
						isData = false;
					}
				}
				// The listener's return value drives what follows: caching, invalid-JSON reporting
				// and failure logging.
				int responseCode = responseListener.onSuccess(removeTn,
						responseHeader, responseListener.getHeaders(), isData);
				saveCache(responseListener.getReadCache(), responseCode,
						finalCacheKey, removeTn, responseHeader, responseListener.getHeaders());

				// -2：返回的 JSON 数据无效
				if (responseCode == -2) {
					uploadJsonInvalid(url, statusCode, responseHeader, removeTn);
				}
				if (responseCode != ServerAPIResponseCode.SUCCESS) {
					Map<String, String> headers = responseListener.getHeaders();
					// Only header names are logged, not their values.
					Timber.tag(NetworkConstant.LOG_TAG).d(
							"request fail:" + "url=" + url + ", code="
									+ responseCode
									+ ", params=" + params + ", headers="
									+ (headers == null ? null : headers.keySet()));
				}
			}

			@Override
			public void onResponseFailure(int statusCode,
					Map<String, String> responseHeader, String responseString,
					Throwable throwable) {
				writeFailureLog(url, statusCode,
						responseHeader == null ? responseListener.getHeaders() : responseHeader,
						responseString, throwable);
				boolean isChangeDomain = false;
				String env = (String) Config
						.getValue(SysConfigKey.HTTP_ENVIRONMENT);
				// A host switch is considered only when the network is reachable and the
				// configured environment is online.
				if (NetworkStatusManager.checkIsAvalible()
						&& "online".equals(env)) {
					isChangeDomain = true;
				}
				if (isChangeDomain) {
					// A response with headers and a status above 200 and below 400, or exactly
					// 404, means the server answered, so the host is kept; for example 302 keeps
					// it, while 500, or a timeout with no headers, switches.
					if (responseHeader != null && statusCode > HttpURLConnection.HTTP_OK
							&& (statusCode < 400 || statusCode == HttpURLConnection.HTTP_NOT_FOUND)) {
						isChangeDomain = false;
					} else {
						isChangeDomain = true;
					}

				}
				if (isChangeDomain) {
					// The flag allows one switch per listener: the retry below goes out with it
					// still set, so a second failure goes to dnsProxy instead of switching again.
					if (!responseListener.isAPIHostChanged()) {
						responseListener.setHostChange(true);
						String newUrl = ApplicationSwapper.getInstance()
								.getServerHostManager().tryChangeHost(url);
						if (!TextUtils.isEmpty(newUrl)) {
							// The retry reuses the same listener, and returning here means
							// onFailure is not called for the first host.
							request(newUrl, params, method, responseListener);
							Timber.d("切换域名后重试:\n请求地址:%s\n", newUrl);
							responseListener.notifyAPIHostChanged(newUrl);
							return;
						}
					} else if (dnsProxy != null) {
						dnsProxy.onFinalRequestFail(url, responseHeader,
								statusCode, throwable);
					}
				}
				// Cleared before reporting so the listener starts its next request able to switch
				// hosts again.
				responseListener.setHostChange(false);
				HttpResponseDataKind dataKind = responseListener
						.getResponseDataKind();
				int failType;
				// The failure type tells the caller whether it already has data to show: cached
				// data was delivered, or this was a cache-reading request.
				switch (dataKind) {
				case Cache:
					failType = HttpRequestFailureType.FAILURE_WITH_CACHE;
					break;
				case HttpRequest:
					if (responseListener.getReadCache()) {
						failType = HttpRequestFailureType.FAILURE_WITH_CACHE;
					} else {
						failType = HttpRequestFailureType.FAILURE_WITHOUT_CACHE;
					}
					break;
				default:
					failType = HttpRequestFailureType.FAILURE_WITHOUT_CACHE;
					break;
				}

				int excepCode = statusCode;
				// Known exception types map to the negative HttpStatusCode values; any other
				// throwable keeps the HTTP status code.
				if (throwable != null) {
					if (throwable instanceof SSLPeerUnverifiedException) {
						excepCode = HttpStatusCode.CODE_10001;
					} else if (throwable instanceof JSONException) {
						excepCode = HttpStatusCode.CODE_10002;
					} else if (throwable instanceof SocketTimeoutException) {
						excepCode = HttpStatusCode.CODE_10003;
					} else if (throwable instanceof OutOfMemoryError) {
						excepCode = HttpStatusCode.CODE_10005;
					}
				}
				responseListener.onFailure(throwable, excepCode, null,
						failType, responseHeader);
			}

			@Override
			public void onProgress(long uploadSize, long totalSize) {
				responseListener.onProgress(uploadSize, totalSize);
			}

		};

		// These flags travel with the request to the base class as extras.
		Bundle extra = new Bundle();
		extra.putBoolean("is_change_host", responseListener.isAPIHostChanged());
		extra.putBoolean("is_static_request", responseListener.isStatic());

		return doRequestWithAgent(method, url, params,
				requestTask, responseListener.getHeaders(), true,
				responseListener.getMaxRetry(),
				responseListener.getDomainType(),
				responseListener.getCustomUserAgent(), extra);
	}

	private void writeFailureLog(String url, int statusCode,
			Map<String, String> headers, String responseString, Throwable e) {
		// Only JSON parsing failures are reported to statistics; every other failure is only
		// passed on to the listener.
		if (e instanceof JSONException) {
			uploadJsonInvalid(url, statusCode, headers, responseString);
		}
	}

	private void uploadJsonInvalid(String url, int statusCode,
			Map<String, String> headers, String responseString) {
		try {
			IStatEvent statEvent = ApplicationSwapper.getInstance()
					.getStatEvent();
			if (statEvent != null) {
				// Header entries are put straight into the same JSON object as url, statusCode and
				// responseString, so a header with one of those names shares that key.
				Map<String, Object> params = new HashMap<>();
				JSONObject jsonArg = new JSONObject();
				JSONUtils.putObject("url", url, jsonArg);
				JSONUtils.putObject("statusCode", statusCode, jsonArg);
				if (headers != null) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						JSONUtils.putObject(entry.getKey(), entry.getValue(),
								jsonArg);
					}
				}
				JSONUtils.putObject("responseString", responseString, jsonArg);
				params.put("http_log", jsonArg);
				params.put("code", 2);
				statEvent.onEventLog("http_api_request_monitor", params, true);
			}
		} catch (Throwable th) {
			// Any throwable from reporting is logged and swallowed so the response callback
			// carries on.
			Timber.e(th);
		}
	}

	public IHandle requestText(String url, Map<String, Object> requestData,
			int method, HttpResponseListener responseListener) {
		// Identical to request; both send the same listener through the same path.
		return request(url, requestData, method, responseListener);
	}

	private void saveCache(Boolean readCache, int responseCode,
			String finalCacheKey, String removeTn,
			Map<String, String> responseHeader, Map<String, String> headers) {
		boolean isSaveCache = false;
		CacheModel cacheModel = new CacheModel();
		cacheModel.setResponseBody(removeTn);
		if (headers != null) {
			cacheModel.getRequestHeader().putAll(headers);
		}
		if (responseHeader != null) {
			cacheModel.getResponseHeader().putAll(responseHeader);
		}
		// Only a successful response for a cache-reading request is saved under the real key that
		// loadHttpCache reads.
		if (readCache && responseCode == ServerAPIResponseCode.SUCCESS) {
			isSaveCache = true;
			HttpCacheManager.getInstance().asyncSaveCacheModel(finalCacheKey,
					cacheModel);
		}
		if (!isSaveCache) {
			// Every other response is stored under a prefixed key, which keeps it out of the cache
			// lookup.
			HttpCacheManager.getInstance().asyncSaveCacheModel(
					"FOR_LOG:" + finalCacheKey, cacheModel);
		}
	}

	@Override
	protected int keepAliveThreadCount() {
		// Passed to the base class as its keep-alive thread count.
		return 8;
	}
}
