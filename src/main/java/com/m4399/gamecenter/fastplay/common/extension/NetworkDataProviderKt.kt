/*
 * Turns the callback-based NetworkDataProvider.loadData into suspend functions with
 * suspendCancellableCoroutine, each resuming once from the load listener. There are three
 * variants. sync() resumes with the provider itself or throws a CoroutineException. syncResult()
 * wraps the outcome in a Result holding NetworkException on failure. sync(listener) forwards every
 * callback to the caller's listener and resumes with true or false.
 */
@file:JvmName("NetworkDataProviderKt")

package com.m4399.gamecenter.fastplay.common.extension

import android.util.Log
import com.framework.net.ILoadPageEventListener
import com.framework.providers.IOnProgressListener
import com.framework.providers.NetworkDataProvider
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import timber.log.Timber

/**
 * Hands loadData to wrapperLoadData as the block. T is an unchecked cast of this provider, so the
 * caller must name the provider's own type. A failure is thrown, not returned as null.
 */
suspend fun <T> NetworkDataProvider.sync(): T? = wrapperLoadData { this.loadData(it) }

suspend fun <T : NetworkDataProvider> T.syncResult() = suspendCancellableCoroutine<Result<T>> { cont ->
    loadData(object : ILoadPageEventListener {
        override fun onSuccess() {
            cont.resume(
                kotlin.Result.success(this@syncResult)
            )
        }

        override fun onFailure(
            error: Throwable?,
            code: Int,
            content: String?,
            failureType: Int,
            result: JSONObject?
        ) {
            // The failure is resumed as a value rather than thrown, so callers must inspect the
            // Result. NetworkException keeps all five callback arguments.
            cont.resume(
                kotlin.Result.failure(
                    NetworkException(
                        error,
                        code,
                        content,
                        failureType,
                        result
                    )
                )
            )
        }

        override fun onBefore() = Unit
    })
}

suspend fun NetworkDataProvider.sync(
    listener: ILoadPageEventListener,
    progressListener: IOnProgressListener? = null
) =
    suspendCancellableCoroutine<Boolean> { cont ->
        this.loadData(object : ILoadPageEventListener {
            override fun onBefore() {
                listener.onBefore()
            }

            override fun onSuccess() {
                listener.onSuccess()
                // The caller's listener runs before the coroutine resumes, so its side effects are
                // visible once sync returns true.
                cont.resume(true)
            }

            override fun onFailure(
                error: Throwable?,
                code: Int,
                content: String?,
                failureType: Int,
                result: JSONObject?
            ) {
                listener.onFailure(error, code, content, failureType, result)
                // A failure yields false instead of an exception; the details reach the caller
                // only through listener.onFailure.
                cont.resume(false)
            }
        })
        // The progress listener is installed after loadData has been started, and only when one
        // was supplied.
        if (progressListener != null) {
            setProgressListener(object : IOnProgressListener {
                override fun onProgress(p0: Long, p1: Long) {
                    progressListener?.onProgress(p0, p1)
                }
            })
        }
    }

suspend fun <T> NetworkDataProvider.wrapperLoadData(block: (listener: ILoadPageEventListener) -> Unit) =
    suspendCancellableCoroutine<T?> { cont ->
        block(object : ILoadPageEventListener {
            override fun onSuccess() {
                Timber.w("auth NetworkDataProvider resume success")
                // The cast is unchecked, so a wrong T shows up only where the caller uses the
                // value.
                cont.resume(this@wrapperLoadData as T)
            }

            override fun onFailure(
                error: Throwable?,
                code: Int,
                content: String?,
                failureType: Int,
                result: JSONObject?
            ) {
                Timber.w("auth NetworkDataProvider cont onFailure， $content")
                // Resuming with a failure makes the suspended call throw. The message joins
                // content, the provider's apiUrl, the error's stack trace text and the result
                // JSON, each on its own line.
                cont.resumeWith(
                    kotlin.Result.failure(
                        CoroutineException(
                            "$content \nurl: ${this@wrapperLoadData.apiUrl} \n" +
                                    "${Log.getStackTraceString(error)} \n$result"
                        )
                    )
                )
            }

            override fun onBefore() = Unit
        })

    }
