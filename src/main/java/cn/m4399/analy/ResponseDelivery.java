/*
 * Runs on the main thread after NetworkDispatcher posts it with a request and its ApiResult. A
 * success is handled only when the request has a response listener: the body is logged, then its
 * "code" field picks one of two toasts. An error is logged only when an error listener is set. In
 * every case, the request's queue reference is cleared at the end.
 */
package cn.m4399.analy;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivers responses and errors.
 */
public final class ResponseDelivery implements Runnable {

    public final QueuedHttpRequest request;
    public final ApiResult response;

    public ResponseDelivery(QueuedHttpRequest request, ApiResult response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // Deliver a response or error
        if (response.error == null) {
            if (request.responseListener != null) {
                String data = (String) response.data;
                // Log.DEBUG is 3, so the body is printed only when Logger.logLevel is 3 or lower;
                // a body starting with "[" is printed as an array with 4-space indent.
                if (Log.DEBUG >= Logger.logLevel) {
                    try {
                        Log.println(Log.DEBUG, "Analytics",
                                Logger.formatMessage(data.startsWith("[") ? new JSONArray(data).toString(4) : new JSONObject(data).toString(4),
                                        new Object[0]));
                    } catch (Exception e) {
                        Logger.log(Log.DEBUG, "not JSON format : " + data, new Object[0]);
                    }
                }
                try {
                    JSONObject json = new JSONObject(data);
                    final int code = (Integer) json.get("code");
                    // Only code 100 gives the first toast; a non-integer or missing code, or a
                    // body that is not a JSON object, lands in the catch and shows the other one.
                    if (code == 100) {
                        Toast.makeText(AnalyticsGlobals.appContext, String.format("DEBUG 模式开启成功"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AnalyticsGlobals.appContext, String.format("DEBUG 模式开启失败"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(AnalyticsGlobals.appContext, String.format("DEBUG 模式开启失败"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (request.errorListener != null) {
            Logger.logThrowable(response.error);
        }

        // To GC
        request.requestQueue = null;
    }

}
