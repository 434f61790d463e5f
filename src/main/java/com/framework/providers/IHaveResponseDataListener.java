/*
 * Adapts ILoadPageEventListener by sealing onBefore, onSuccess and onFailure and forwarding each
 * to an onSub method. onSubSuccess receives the JSON last passed to setResponseContentJson, so
 * that setter should be called before onSuccess fires.
 */
package com.framework.providers;

import com.framework.net.ILoadPageEventListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 数据回调
 */
public abstract class IHaveResponseDataListener implements ILoadPageEventListener {

	/**
	 * 开始请求页面
	 */
	public abstract void onSubBefore();

	@Override
	public final void onBefore() {
		onSubBefore();
	}

	@Override
	public final void onSuccess() {
		// The JSON is held only weakly. If it was never set or has been garbage-collected,
		// onSubSuccess gets an empty JSONObject rather than null.
		onSubSuccess(mRefResponseContentJson != null && mRefResponseContentJson.get() != null ? mRefResponseContentJson.get() : new JSONObject());
	}

	@Override
	public final void onFailure(Throwable error, int stateCode, String strMsg, int failureMethodId, JSONObject response) {
		onSubFailure(error, stateCode, strMsg, failureMethodId, response);
	}

	private WeakReference<JSONObject> mRefResponseContentJson;

	public void setResponseContentJson(JSONObject response) {
		this.mRefResponseContentJson = new WeakReference<JSONObject>(response);
	}

	/**
	 * 页面加载成功
	 */
	public abstract void onSubSuccess(JSONObject response);

	/**
	 * 页面加载失败
	 *
	 * @param error        异常信息
	 * @param stateCode    http状态码
	 * @param strMsg       异常信息String
	 * @param failureMethodId 分派ID
	 */
	public abstract void onSubFailure(Throwable error, int stateCode, String strMsg, int failureMethodId, JSONObject response);
}
