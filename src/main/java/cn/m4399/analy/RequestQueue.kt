/*
 * Queues HTTP requests and starts them from the io handler, keeping the in-flight count at most 8.
 * send enqueues a holder and posts processNext. dispatch counts the request in and opens a
 * connection. handleResponse counts it out and hands the response to the wrapped callback, which
 * reposts the caller's callback on the work handler.
 */
package cn.m4399.analy

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * The HTTP request manager for limiting the total connections.
 */
class RequestQueue {
	private val pendingQueue = LinkedBlockingQueue<RequestHolder>()
	val inFlight = AtomicInteger(0)

	companion object {
		val instance = RequestQueue()

		private fun processNext(queue: RequestQueue) {
			// At most 8 requests are in flight at once.
			if (queue.inFlight.get() >= 8) {
				return
			}

			queue.pendingQueue.poll()?.let { holder ->
				queue.dispatch(holder)
			}
		}

		private fun handleResponse(queue: RequestQueue, pendingSend: RequestHolder, response: HttpResponse) {
			queue.inFlight.decrementAndGet()
			pendingSend.callback.onResponse(response)
		}
	}

	fun send(request: RequestSpec, responseHttpContentClazz: Class<*>, callback: ResponseCallback) {
		pendingQueue.add(RequestHolder(request, responseHttpContentClazz, ResponseCallbackWrapper(this, { notifyCallback(callback, it)})))
		scheduleNext()
	}

	fun dispatch(e: RequestHolder) {
		inFlight.incrementAndGet()
		HttpClientConnection(e.request, e.responseHttpContentClazz, { handleResponse(this, e, it) })
	}

	fun scheduleNext(): Boolean = AnalyHandler.ioHandler.post { processNext(this) }
}

private fun notifyCallback(callback: ResponseCallback, response: HttpResponse) {
	AnalyHandler.workHandler.post { invokeCallback(callback, response) }
}

private fun invokeCallback(callback: ResponseCallback, response: HttpResponse) {
	callback.onResponse(response)
}
