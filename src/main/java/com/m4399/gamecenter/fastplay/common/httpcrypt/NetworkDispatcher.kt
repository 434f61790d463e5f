/*
 * IDispatcher hooked into the framework's request pipeline. URLs pass through unchanged, request
 * parameters and response bodies are delegated to NetworkTokenFastPlayMgr, and data and success
 * dispatch do nothing. Code 100403 alone is reported as a failure to dispatch, and dispatching it
 * records a dev_http_api_error stat event. dispatchFailure returns false for every code, so the
 * stat event is its only effect.
 */
package com.m4399.gamecenter.fastplay.common.httpcrypt

import com.framework.models.Invoker
import com.framework.net.HttpResponseListener
import com.framework.net.ILoadPageEventListener
import com.framework.providers.IDispatcher
import com.framework.providers.NetworkDataProvider
import com.framework.utils.AppUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.base.EventHelper
import org.json.JSONObject

object NetworkDispatcher : IDispatcher {

    /**
     * The URL is not rewritten; a null input becomes an empty string.
     */
    override fun onPreRequest(urlOrUrlPath: String?):String {
        return urlOrUrlPath.orEmpty()
    }

    /**
     * A null url is passed on as an empty string; the params, type and listener go to
     * NetworkTokenFastPlayMgr unchanged.
     */
    override fun preProcessRequest(
        url: String?,
        params: Map<String, Any?>?,
        type: Int,
        listener: HttpResponseListener?
    ): Map<String, Any?>? =
        NetworkTokenFastPlayMgr.processRequestParams(url.orEmpty(), params, type, listener)

    override fun preProcessResponse(
        provider: NetworkDataProvider?,
        listener: ILoadPageEventListener?,
        response: String?,
        headers: MutableMap<String, String>?,
        responseHeaders: MutableMap<String, String>?,
        params: java.util.HashMap<String, Any?>?
    ): String? {
        // The listener argument is not forwarded; only the provider, body and header maps reach
        // NetworkTokenFastPlayMgr.
        return NetworkTokenFastPlayMgr.preProcessResponse(
            provider,
            response,
            headers,
            responseHeaders,
            params
        )
    }


    /**
     * Takes no action for data responses, and dispatchSuccess below likewise takes none for
     * successes.
     */
    override fun dispatchDataResponse(
        provider: NetworkDataProvider?,
        listener: ILoadPageEventListener?,
        result: JSONObject?
    ) {

    }

    override fun dispatchSuccess(
        provider: NetworkDataProvider?,
        listener: ILoadPageEventListener?,
        result: JSONObject?
    ) {

    }

    override fun isFailureDispatch(code: Int): Boolean {
        return code == 100403
    }


    override fun dispatchFailure(
        code: Int,
        provider: NetworkDataProvider?,
        listener: ILoadPageEventListener?,
        result: JSONObject?,
        invoker: Invoker?
    ): Boolean {
        when (code) {
            // 100403 is the one code isFailureDispatch accepts. The stat event records the
            // provider's apiUrl (empty when the provider is null), the application package name
            // and the current process name.
            100403 -> {
                EventHelper.onStatEvent("dev_http_api_error"){
                    it["url"] = provider?.apiUrl.orEmpty()
                    it["current_pkg"] = BaseApplication.getApplication().packageName
                    it["process"] =
                        AppUtils.getCurProcessName(BaseApplication.getApplication())
                }
            }
        }
        // Returns false even after the 100403 stat event is logged; other codes reach here with no
        // action.
        return false
    }
}
