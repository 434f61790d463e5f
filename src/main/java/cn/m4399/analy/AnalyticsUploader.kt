/*
 * Sends a DeviceInfo record as a signed JSON request and reports the outcome through a callback.
 * upload builds the body, adds timestamp and sign headers, and queues the request. The queue's
 * response handler passes the result to deliverResponse, which turns it into an ApiResponse or an
 * error.
 */
package cn.m4399.analy

import java.net.HttpURLConnection
import java.net.URL

object AnalyticsUploader {

    fun upload(url: URL, requestBody: DeviceInfo, callback: CompletionCallback<ApiResponse>) {
        val request = RequestSpec(url)
        request.body = JsonRequestBodies.toJsonBody(JsonSerializer.serialize(requestBody))
        // Add header(timestamp & sign) here.
        val timestamp = System.currentTimeMillis().toString()
        // The MD5 covers the body text, a fixed salt and the same timestamp string that goes into
        // the timestamp header.
        val sign = Md5Util.md5(request.body.toString() + "&SIGN_SALT_PLACEHOLDER&$timestamp")

        val headers = request.headers
        // Headers map a name to a list of values, so the list is created on first use and the
        // value is then appended.
        var timestamps = headers.map["timestamp"]
        if (timestamps == null) {
            timestamps = ArrayList()
            headers.map["timestamp"] = timestamps
        }
        timestamps.add(timestamp)
        var signs = headers.map["sign"]
        if (signs == null) {
            signs = ArrayList()
            headers.map["sign"] = signs
        }
        signs.add(sign)

        RequestQueue.instance.send(request, JsonRequestBody::class.java) { response ->
            deliverResponse(ApiResponse::class.java, callback, response)
        }
    }

    fun deliverResponse(responseBodyClass: Class<*>, callback: CompletionCallback<ApiResponse>, response: HttpResponse) {
        var error: Exception? = null
        var result: ApiResponse? = null
        try {
            if (response.status.statusCode != HttpURLConnection.HTTP_OK) {
                throw Exception(response.status.statusCode.toString() + " " + response.status.statusText)
            } else {
                val constructor = responseBodyClass.getConstructor()
                // The class needs a public no-arg constructor and must be an ApiResponse. If a
                // later step throws, the callback gets both the error and this partly filled
                // result.
                result = constructor.newInstance() as ApiResponse
                val json = (response.content as JsonRequestBody).toString()
                val jsonObject = JsonObject()
                jsonObject.fromJson(json)
                result.parseFrom(jsonObject)
            }
        } catch (e: Exception) {
            error = e
        }
        callback.onCompleted(error, result)
    }
}
