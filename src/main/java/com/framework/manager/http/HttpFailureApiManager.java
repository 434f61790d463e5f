/*
 * Records HTTP requests that failed and replays them later. saveFailureApi splits the URL at '?'
 * into base and query and stores a HttpFailureModel through the shared HttpFailureDataProvider.
 * retryFailureApis asks that provider to reload the stored records. When the reload succeeds,
 * LoadFailureApiListener sends each record through its own HttpFailureRetryDataProvider, paired
 * with a RetryFailureApiListener that carries the record id. A successful retry deletes its
 * record, so only requests that still fail remain. Both inner listeners use the outer instance's
 * provider and depend on the single instance from getInstance.
 */
package com.framework.manager.http;

import com.framework.models.failure.HttpFailureModel;
import com.framework.net.ILoadPageEventListener;
import com.framework.providers.http.HttpFailureDataProvider;
import com.framework.providers.http.HttpFailureRetryDataProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 失败的http请求管理类
 * 
 */
public class HttpFailureApiManager {

	private static HttpFailureApiManager mInstance;
	
	private HttpFailureDataProvider mFailureProvider;
	
	private HttpFailureApiManager()
	{
		mFailureProvider = new HttpFailureDataProvider();
	}
	
	public static HttpFailureApiManager getInstance()
	{
		// Locking on the class object makes the null check and the creation one step, so
		// concurrent first calls still get one instance; every call takes the lock.
		synchronized (HttpFailureApiManager.class) {
			if(mInstance == null)
			{
				mInstance = new HttpFailureApiManager();
			}
		}
		return mInstance;
	}
	
	/**
	 * 保存失败的api记录
	 * @param url
	 * @param method
	 * @param apiType
	 */
	public void saveFailureApi(String url,int method,int apiType)
	{
		// Any failure while parsing or saving is only printed, and the caller gets no signal.
		try {
			String[] urlParams = url.split("\\?");
			String apiUrl = urlParams[0];
			String params = "";
			if(urlParams.length == 2)
			{
				params = urlParams[1];
			}
			
			HttpFailureModel model = new HttpFailureModel();
			model.setUrl(apiUrl);
			model.setParams(params);
			model.setMethod(method);
			model.setApiType(apiType);
			mFailureProvider.saveHttpFailureData(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新发起以前失败的api请求
	 */
	public void retryFailureApis()
	{
		try {
			// Retries start only after the stored failures are reloaded;
			// LoadFailureApiListener.onSuccess then reads them from the same provider.
			mFailureProvider.reloadData(new LoadFailureApiListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * http回调事件监听
	 * 
	 */
	private class RetryFailureApiListener implements ILoadPageEventListener {

		/**
		 * Id of the stored record this listener is bound to; it is set before loadData so that
		 * onSuccess deletes the matching record.
		 */
		private int mFailureApiId;
		
		@Override
		public void onBefore() {

		}

		@Override
		public void onSuccess() {
			// Only a successful retry removes the record; onFailure leaves it stored for the next
			// retryFailureApis call.
			mFailureProvider.deleteHttpFailureData(mFailureApiId);
		}

		@Override
		public void onFailure(Throwable error, int statusCode, String content,
				int method, JSONObject jsonData) {
		}
		
		public void setFailureApiId(int apiId)
		{
			this.mFailureApiId = apiId;
		}
	}
	
	/**
	 * http回调事件监听
	 * 
	 */
	private class LoadFailureApiListener implements ILoadPageEventListener {

		@Override
		public void onBefore() {

		}

		@Override
		public void onSuccess() {
			// Each record gets its own provider and listener, so each response is matched to its
			// id independently; all requests are started in list order without waiting for earlier
			// ones.
			ArrayList<HttpFailureModel> apiModels = mFailureProvider.getFailureRequests();
			int count = apiModels.size();
			for (int i = 0; i < count; i++) {
				HttpFailureModel model = apiModels.get(i);
				HttpFailureRetryDataProvider provider = new HttpFailureRetryDataProvider();
				provider.setUrl(model.getUrl());
				provider.setParams(model.getParams());
				provider.setMethod(model.getMethod());
				provider.setApiType(model.getApiType());
				RetryFailureApiListener listener = new RetryFailureApiListener();
				listener.setFailureApiId(model.getId());
				provider.loadData(listener);
			}
		}

		@Override
		public void onFailure(Throwable error, int statusCode, String content,
				int method, JSONObject jsonData) {
		}
	}
}
