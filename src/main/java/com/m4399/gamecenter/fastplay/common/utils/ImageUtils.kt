/*
 * Downloads an image over HTTP on the IO dispatcher, decodes it into a Bitmap and reports the
 * outcome on the main thread through the success or failure callback.
 */
package com.m4399.gamecenter.fastplay.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.MyLog
import timber.log.Timber

fun loadImage(imageUrl: String, onSuccess: (Bitmap) -> Unit, onFail: () -> Unit) {
    MyLog.d("loadImage", "url: $imageUrl")
    MainScope().launch(Dispatchers.IO) {
        var conn: HttpURLConnection? = null
        try {

            conn = URL(imageUrl).openConnection() as HttpURLConnection
            conn.addRequestProperty("referer", "http://www.gameportal.example")
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.doInput = true
            conn.requestMethod = "GET"
            conn.connect()
            // Any status other than 200 ends in onFail.
            val code = conn.responseCode
            if (code == HttpURLConnection.HTTP_OK) {
                val inputStream = conn.inputStream
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
                withContext(Dispatchers.Main) {
                    // decodeStream returns null for data it cannot decode, and that is reported as
                    // a failure too.
                    if (bitmap != null) onSuccess.invoke(bitmap) else onFail.invoke()
                }
            } else {
                withContext(Dispatchers.Main) {
                    onFail.invoke()
                }
            }
        } catch (e: Exception) {
            Timber.e("loadimage", e)
            // Network, URL and I/O errors all land here and are reported as failure; the finally
            // block then releases the connection.
            withContext(Dispatchers.Main) { onFail.invoke() }
        } finally {
            conn?.disconnect()
        }
    }
}
