package cn.m4399.gamebox.support.network;

import android.text.TextUtils;

import cn.m4399.gamebox.support.AlLog;
import cn.m4399.gamebox.support.AlResult;
import cn.m4399.gamebox.support.ChainedMap;
import cn.m4399.gamebox.support.Reflect;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of one call. The defaults (not successful, empty data, code 0) are what the executor
 * fills in.
 */
public class Response {
    // Messages of response code.
    public static final ChainedMap<Integer, String> ErrorMessages =
            new ChainedMap<Integer, String>()
                    .chain(Code.AUTH_FAILURE_ERROR, "m4399_network_error_auth_failure")
                    .chain(Code.CLIENT_ERROR, "m4399_network_error_client")
                    .chain(Code.NO_CONNECTION, "m4399_network_error_no_connection")
                    .chain(Code.NETWORK_ERROR, "m4399_network_error_network")
                    .chain(Code.PARSE_ERROR, "m4399_network_error_parse")
                    .chain(Code.SERVER_ERROR, "m4399_network_error_server")
                    .chain(Code.TIMEOUT_ERROR, "m4399_network_error_timeout");
    private Map<String, String> headers;
    private boolean success = false;
    private int code;
    /**
     * Raw HTTP status, passed to ResponseModel.isSuccess; it stays 0 when no connection was
     * opened.
     */
    private int status;
    // It may be -1 if using 'Transfer-Encoding: chunked' response.
    private long length = 0;
    private byte[] data = new byte[0];

    Response code(final int code) {
        this.code = code;
        return this;
    }

    Response status(final int status) {
        this.status = status;
        return this;
    }

    Response success(boolean success) {
        this.success = success;
        return this;
    }

    Response headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    Response data(final byte[] data, final long length) {
        this.data = data;
        this.length = length;
        return this;
    }

    public final int code() {
        return code;
    }

    boolean success() {
        return success;
    }

    /**
     * Codes missing from ErrorMessages fall back to the generic error key.
     */
    public String message() {
        // A code of 0 means the request succeeded.
        if (code == 0) return "success";
        return ErrorMessages.opt(code, "m4399_network_error_normal");
    }

    public final Map<String, String> headers() {
        return headers;
    }

    public final long length() {
        // Falls back to the byte count when the server gave no length, as with chunked transfer.
        return length == -1 ? data.length : length;
    }

    public final byte[] data() {
        return data;
    }

    public String content() {
        try {
            // Returns null when the charset named in Content-Type is not supported.
            return data != null ? new String(data, charset()) : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String contentType() {
        if (headers != null) {
            // The lookup is exact-case on the header name as the server sent it.
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) return contentType;
        }
        return "";
    }

    public JSONObject json() {
        // Failed responses give null even if they carry a JSON error body.
        if (!success()) return null;
        try {
            String content = content();
            if (content == null) return null;
            return new JSONObject(content);
        } catch (JSONException jsonError) {
            jsonError.printStackTrace();
        }
        return null;
    }

    public <T extends ResponseModel> AlResult<T> interpret(Class<T> clazz) {
        return interpret(status, json(), clazz);
    }

    /**
     * Interprets the json object into an {@link AlResult} holding a new
     * instance of the given model.
     */
    static <T extends ResponseModel> AlResult<T>
    interpret(int status, JSONObject json, Class<T> clazz) {
        // New the instance of ResponseModel.
        final T res = Reflect.newInstance(clazz);
        // Code 188 with the parse-error key covers a model that cannot be created and also any
        // failed or non-JSON response.
        if (res == null || null == json) {
            return new AlResult<T>(188, false, "m4399_network_error_parse");
        }

        // The model alone decides success, so an HTTP 200 can still end up in the error branch.
        if (res.isSuccess(status, json)) {
            // Parse model.
            JSONObject result = json.optJSONObject("result");
            // If none of result, use the whole object.
            res.parse(result == null ? json : result);

            // Generate AlResult.
            String message = json.optString("message", "success");
            // Code is 0 when the json has no "code".
            return new AlResult<T>(json.optInt("code"), true, message, res);
        }

        // Error message for client to show.
        String message = json.optString("message", "m4399_network_error_normal");

        // Parse error code, falling back to 188 when the json carries none.
        int code = 188;
        // isNull is true both when "code" is absent and when it is JSON null; a non-numeric code
        // gives 0.
        if (!json.isNull("code")) code = json.optInt("code");

        return new AlResult<T>(code, false, message);
    }

    String charset() {
        String charset = Charsets.UTF_8;
        String contentType = contentType();
        if (null == contentType || TextUtils.isEmpty(contentType)) {
            return charset;
        }
        // For example, "text/html; charset=GBK" gives "GBK". The first segment is the media type
        // and is skipped.
        String[] params = contentType.split(";", 0);
        for (int i = 1; i < params.length; i++) {
            String[] pair = params[i].trim().split("=", 0);
            // Matches a lowercase "charset" only, and the value is used as it stands, quotes
            // included.
            if (pair.length == 2 && pair[0].equals("charset")) {
                charset = pair[1];
                break;
            }
        }
        return charset;
    }

    public void print() {
        // Image bodies are not decoded into the log.
        if (contentType().contains("image")) {
            AlLog.v("\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s",
                    code, length, data.length, headers);
        } else {
            AlLog.v("\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s" +
                            " \n\tBody: %s",
                    code, length, data.length, headers, content());
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                "mStatusCode=" + code +
                ", mHeaders=" + headers +
                ", mContentLength=" + length +
                '}';
    }

    /**
     * Must keep the same values as URLExecutor.Code.
     */
    private static class Code {
        // Determine network connection problems.
        static final int NO_CONNECTION = 184;
        // An error occurred during the processing of timeout.
        static final int TIMEOUT_ERROR = 187;
        // An error occurred attempting to read a
        // response, but the server returned an error code anyway (e.g. a 404
        // or so). This message should have the error page read out with a
        // message like "file not found."
        static final int CLIENT_ERROR = 182;
        // An error occurred with some authorization, and
        // the server returned an authorization error (401, 403).
        static final int AUTH_FAILURE_ERROR = 181;
        // The response stream could not be obtained.
        static final int NETWORK_ERROR = 183;
        // Resolving error
        static final int PARSE_ERROR = 185;
        // An error occurred server's processing.
        static final int SERVER_ERROR = 186;

    }
}
