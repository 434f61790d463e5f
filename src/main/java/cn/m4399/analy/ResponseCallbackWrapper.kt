/*
 * Forwards a response, then tells the queue to schedule its next request; if the callback throws,
 * that step is skipped.
 */
package cn.m4399.analy

class ResponseCallbackWrapper(
    private val releaser: RequestQueue,
    private val callback: ResponseCallback
) : ResponseCallback {

    override fun onResponse(response: HttpResponse) {
        this.callback.onResponse(response)

        this.releaser.scheduleNext()
    }
}
