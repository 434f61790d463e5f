/*
 * Hooks that network providers call around a request: adjusting parameters and the URL before
 * sending, rewriting raw response text before parsing, and sending parsed JSON to success, data or
 * failure handling. TextResponseDataProvider calls preProcessResponse through its DISPATCHER field
 * and uses a non-null result in place of the raw text.
 */
package com.framework.providers;

import com.framework.models.Invoker;
import com.framework.net.HttpResponseListener;
import com.framework.net.ILoadPageEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public interface IDispatcher {

	/**
	 * 请求URL
	 *
	 * @param url
	 */
	Map<String, Object> preProcessRequest(String url, Map<String, Object> data, int method, HttpResponseListener responseListeren);

	/**
	 * 标注地址
	 *
	 * @param url
	 */
	String onPreRequest(String url);

	/**
	 * 处理返回结果
	 *
	 * @param content
	 * @return
	 */
	String preProcessResponse(NetworkDataProvider dataProvider, ILoadPageEventListener listener, String content, Map<String, String> headers, Map<String, String> params, HashMap<String, Object> extraFields);

	boolean dispatchFailure(int failureMethodId, NetworkDataProvider dataProvider, ILoadPageEventListener pageLoadListener,
			JSONObject json, Invoker invoker);

	boolean isFailureDispatch(int method);

	void dispatchSuccess(NetworkDataProvider dataProvider, ILoadPageEventListener pageLoadListener, JSONObject json);

	void dispatchDataResponse(NetworkDataProvider dataProvider, ILoadPageEventListener pageLoadListener, JSONObject json);

}
