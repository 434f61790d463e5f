package cn.m4399.gamebox.support.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one request synchronously on the calling thread with HttpURLConnection and buffers the
 * whole body in memory.
 */
class URLExecutor {
    private static final int HTTP_CONTINUE = 100;
    private static final int BUFFER_SIZE_16K = 16 * 1024;

    public Response execute(Request request) {
        request.print();
        HttpURLConnection connection = null;
        try {
            connection = request.mMethod.openConnection(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Status stays 0 here because no request was sent.
        if (null == connection) return new Response().code(Code.NO_CONNECTION);

        // Initial response with defaults, ie. failed.
        Response response = new Response();
        InputStream bodyStream = null;
        ByteArrayOutputStream contentStream = null;
        try {
            int status = connection.getResponseCode();
            // Check status
            int code = Code.resultCode(status);
            // A failing status returns at once with no headers or body, and the response is not
            // logged; the finally block still disconnects.
            if (code != 0) {
                return response.code(code).status(status);
            }

            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry :
                    connection.getHeaderFields().entrySet()) {
                // The null key holds the status line, not a header.
                if (entry.getKey() == null) continue;
                // Only the first value of a repeated header is kept.
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
            response.headers(headers).status(status);

            // HEAD, 1xx, 204 and 304 count as success with empty data and length 0.
            if (!hasResponseBody(request.method(), status)) {
                response.code(0).success(true);
                response.print();
                return response;
            }

            bodyStream = getInputStream(connection);
            // Both the normal stream and the error stream were unavailable.
            if (null == bodyStream) {
                return response.code(Code.NETWORK_ERROR);
            }

            // Collect the body into a byte array output stream, which grows
            // automatically as needed.
            contentStream = new ByteArrayOutputStream();
            // Read the body in 16K chunks.
            byte[] bytes = new byte[BUFFER_SIZE_16K];
            int len;
            while ((len = bodyStream.read(bytes)) != -1) {
                contentStream.write(bytes, 0, len);
            }

            // A length of -1 from getContentLength is resolved later by Response.length().
            response.data(contentStream.toByteArray(),
                    connection.getContentLength())
                    .code(0).success(true);
        } catch (UnknownHostException unknownHostError) {
            // These two catches must stay ahead of IOException, because both are its subclasses.
            unknownHostError.printStackTrace();
            response.code(Code.NO_CONNECTION);
        } catch (SocketTimeoutException timeoutError) {
            timeoutError.printStackTrace();
            response.code(Code.TIMEOUT_ERROR);
        } catch (IOException ioError) {
            ioError.printStackTrace();
            // Any other I/O failure, including one during the body read, is reported as 185.
            response.code(Code.PARSE_ERROR);
        } finally {
            try {
                // An exception from the first close skips the steps after it.
                if (bodyStream != null) bodyStream.close();
                connection.disconnect();
                if (contentStream != null) contentStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        response.print();
        return response;
    }

    private static boolean hasResponseBody(final int method, final int status) {
        // For example, 100 and 199 give false, while 200 and 404 give true.
        return method != Method.HEAD.value()
                && (HTTP_CONTINUE > status || status >= HttpURLConnection.HTTP_OK)
                && status != HttpURLConnection.HTTP_NO_CONTENT && status != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    private InputStream getInputStream(HttpURLConnection connection) {
        InputStream stream;
        try {
            stream = connection.getInputStream();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Lets a body still be read when getInputStream throws; the result may be null.
            stream = connection.getErrorStream();
        }
        return stream;
    }

    private static class Code {
        // An error occurred during the processing of timeout.
        static final int TIMEOUT_ERROR = 187;
        // Determine network connection problems.
        static final int NO_CONNECTION = 184;
        // Resolving error
        static final int PARSE_ERROR = 185;
        // An error occurred server's processing.
        static final int SERVER_ERROR = 186;
        // The response stream could not be obtained.
        static final int NETWORK_ERROR = 183;
        // An error occurred attempting to read a
        // response, but the server returned an error code anyway (e.g. a 404
        // or so). This message should have the error page read out with a
        // message like "file not found."
        static final int CLIENT_ERROR = 182;
        // An error occurred with some authorization, and
        // the server returned an authorization error (401, 403).
        static final int AUTH_FAILURE_ERROR = 181;

        /**
         * Maps the HTTP status to 0 on success or to an error code; 1xx, 2xx and 3xx all give 0.
         * For example, 404 gives 182, 503 gives 186 and 302 gives 0.
         */
        static int resultCode(final int status) {
            // getResponseCode gives -1 when the reply is not valid HTTP.
            if (status == -1) {
                return NETWORK_ERROR;
            }
            // Must come before the 4xx range check, or 401 and 403 would map to CLIENT_ERROR.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                return AUTH_FAILURE_ERROR;
            }
            if (status >= 400 && status <= 499) {
                return CLIENT_ERROR;
            }
            if (status >= 500 && status <= 599) {
                return SERVER_ERROR;
            }
            return 0;
        }
    }
}
