/*
 * Sends content to a URL through RequestQueue and sends it again after a failure. Each attempt
 * carries its retry count in its callback. A non-200 status schedules a new attempt on the work
 * handler after 1000 + count × 2000 ms, until the count reaches the configured networkRetryCount.
 */
package cn.m4399.analy

import java.net.HttpURLConnection
import java.net.URL

class RequestRetrier {
    fun sendWithRetry(url: URL, requestContent: HttpContent, retryCount: Int) {
        val sender = RequestQueue.instance
        val request = RequestSpec(url)
        request.body = requestContent
        // The callback captures this attempt's count, so each response decides retries using its
        // own attempt number.
        val callback =
            ResponseCallback { response: HttpResponse ->
                retryIfFailed(
                    retryCount,
                    this,
                    url,
                    requestContent,
                    response
                )
            }
        sender.send(request, HttpContent::class.java, callback)
    }

    companion object {
        fun retryRequest(
            owner: RequestRetrier,
            url: URL,
            requestContent: HttpContent,
            retryCount: Int
        ) {
            // The count goes up by one before the new attempt is sent.
            owner.sendWithRetry(url, requestContent, retryCount + 1)
        }

        fun retryIfFailed(
            retryCount: Int,
            owner: RequestRetrier,
            url: URL,
            requestContent: HttpContent,
            response: HttpResponse
        ) {
            // Only status 200 counts as success; every other status, including other 2xx codes,
            // goes on to the retry check.
            if (response.status.statusCode == HttpURLConnection.HTTP_OK) {
                // Not required to retry.
                return
            }
            // With networkRetryCount 3, counts 0, 1 and 2 retry after 1000, 3000 and 5000 ms, and
            // the attempt with count 3 does not, giving four sends in all.
            if (retryCount < AnalyticsGlobals.sdkConfig.networkRetryCount) {
                AnalyHandler.workHandler.postDelayed({
                    retryRequest(
                        owner,
                        url,
                        requestContent,
                        retryCount
                    )
                }, 1000 + retryCount * 2000L)
            }
        }
    }
}
