/*
 * Runs one QueuedHttpRequest synchronously over HttpURLConnection. execute builds the URL, putting
 * GET parameters into the query, then opens and configures the connection, copies headers, sets
 * the method and writes a POST body. It checks for a 2xx status before parseResponse turns the
 * body into text, bytes, a Bitmap or a live stream, according to responseType. Reads borrow a
 * 1024-byte buffer from this instance's ByteArrayPool and give it back afterwards. Any failure is
 * rethrown as AnalyticsException carrying only the message.
 */
package cn.m4399.analy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * 只是用于执行网络请求的类
 */
public final class HttpRequestExecutor {
    /**
     * One pool per executor instance, shared by all threads that call it; the pool's synchronized
     * methods keep it consistent.
     */
    public final ByteArrayPool bufferPool = new ByteArrayPool(); // 字节数组缓冲池

    public HttpRequestExecutor() {
        this(0);
    }

    /**
     * The int argument is not used.
     */
    public HttpRequestExecutor(int i) {
    }

    /**
     * getInputStream throws for error status codes, so the error stream is used instead; it can be
     * null when the server sent no error body.
     */
    public static InputStream openStream(HttpURLConnection connection) {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream(); // 返回连接的字节流
        } catch (IOException e) {
            inputStream = connection.getErrorStream(); // 返回失败时的字节流
        }
        return inputStream;
    }

    //构建GET请求的url链接地址，将键值对转换成"xx=xx&"的形式拼接到url后面
    public static URL buildUrl(QueuedHttpRequest request) throws MalformedURLException {
        // POST parameters go into the body through writeBody, so only non-POST requests with
        // parameters get a query string.
        if ("POST".equals(request.method) || request.params.isEmpty()) {
            return new URL(request.url); // 如果请求方法为POST请求，或者参数为空，返回
        }

        String paramsEncoding = "UTF-8"; // 默认的编码格式
        StringBuilder encodedParams = new StringBuilder();
        String query;
        try {
            // Keys and values must be Strings; a null one raises IllegalArgumentException, which
            // execute rewraps as AnalyticsException.
            for (Map.Entry entry : (Set<Map.Entry>) request.params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.",
                            entry.getKey(), entry.getValue()));
                }
                encodedParams.append(URLEncoder.encode((String) entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode((String) entry.getValue(), paramsEncoding));
                // Every pair ends in '&', including the last, so {a=1, b="x y"} gives
                // "a=1&b=x+y&".
                encodedParams.append('&');
            }
            query = encodedParams.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
        }
        String fullUrl;
        if (request.url.contains("?"))
            fullUrl = request.url + "&" + query; // 如果之前URL有带上参数，在前面的基础之上添加参数
        else fullUrl = request.url + "?" + query;
        return new URL(fullUrl);
    }

    public final byte[] readStream(ConnectionInputStream inputStream, int length) throws IOException {
        // The output stream is sized by the caller's length hint, here the response
        // Content-Length.
        PooledByteArrayStream outputStream = new PooledByteArrayStream(this.bufferPool, length);
        byte[] buffer = null;
        try {
            // The pool may hand back a buffer longer than 1024 bytes, and read fills as much of it
            // as is available.
            buffer = this.bufferPool.take(1024); // 池子中取出一个至少1024字节的缓存区
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            byte[] bytes = outputStream.toByteArray();
            return bytes; // 最终返回数据
        } finally {
            IoUtils.closeQuietly(inputStream); // 静默关闭读取的流
            this.bufferPool.put(buffer);
            outputStream.close();
        }
    }

    public final HttpURLConnection openConnection(URL url, QueuedHttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(); // 打开网络连接
        // Uses the process-wide redirect default rather than a per-request choice.
        boolean followRedirect = HttpURLConnection.getFollowRedirects(); // 应用程序的默认HTTP重定向的启用状态
        connection.setInstanceFollowRedirects(followRedirect); // 设置此HttpURLConnection是否应该自动跟踪HTTP重定向（响应代码为3xx的重定向）
        int timeoutMs = request.timeoutMs;
        // The same timeoutMs applies both to connecting and to each read; QueuedHttpRequest
        // defaults it to 3000.
        connection.setConnectTimeout(timeoutMs); // 超时时间在这里设定
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false); // 不使用缓存
        connection.setDoInput(true); // 启用输入
        "https".equals(url.getProtocol());

        return connection;
    }

    public final ApiResult parseResponse(HttpURLConnection connection, int responseType) throws IOException {
        // Building the wrapper opens the body stream, and closing it disconnects the connection.
        ConnectionInputStream inputStream = new ConnectionInputStream(connection);// 这里面有网络连接的关闭动作
        byte[] dataBytes;
        // responseType 1 decodes the body as UTF-8 text, 4 keeps raw bytes, 3 decodes a Bitmap and
        // 2 returns the open stream unread; any other value returns null, and execute's finally
        // then disconnects.
        if (responseType == 1) {
            dataBytes = this.readStream(inputStream, connection.getContentLength());
            String data = new String(dataBytes, "UTF-8");
            connection.getResponseCode();
            connection.getHeaderFields();
            return new ApiResult(data);
        } else if (responseType == 4) {
            dataBytes = this.readStream(inputStream, connection.getContentLength());
            connection.getResponseCode();
            connection.getHeaderFields();
            return new ApiResult(dataBytes);
        } else if (responseType == 3) {
            dataBytes = this.readStream(inputStream, connection.getContentLength());
            // decodeByteArray returns null for data it cannot decode, so the result's data may be
            // null.
            Bitmap dataImg = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length);
            connection.getResponseCode();
            connection.getHeaderFields();
            return new ApiResult(dataImg);
        } else if (responseType == 2) {
            connection.getResponseCode();
            connection.getHeaderFields();
            // The caller now owns this stream and must close it to release the connection.
            return new ApiResult(inputStream);
        } else return null;
    }

    public final ApiResult execute(QueuedHttpRequest request) throws AnalyticsException {
        HttpURLConnection connection = null;
        // Becomes true only once parseResponse returns, so the finally can tell whether a stream
        // was handed out.
        boolean streamReturned = false;
        try {
            URL url = buildUrl(request); // 构建URL地址
            ArrayMap arrayMap = request.headers; // 请求头部
            connection = this.openConnection(url, request); // 打开网络请求

            // Headers are set before the method and body because HttpURLConnection rejects request
            // properties once it has connected.
            for (String key : (Set<String>) arrayMap.keySet()) { // 添加请求头部
                String value = (String) arrayMap.get(key);
                connection.setRequestProperty(key, value);
            }

            connection.setRequestMethod(request.method); // 设置请求方法，POST 还是GET
            writeBody(connection, request); // 写入请求体到连接当中
            // getResponseCode sends the request if writeBody has not already connected.
            int responseCode = connection.getResponseCode(); // 上面请求的结果代码
            if (responseCode == -1)
                throw new AnalyticsException("Could not retrieve response code from HttpUrlConnection.");
            else { // 只有2xx才表示成功
                // A 204 passes, while a 304 or 404 throws; the exception is caught below and
                // rewrapped with its message.
                if (responseCode < 200 || responseCode > 299) {
                    throw new AnalyticsException("get wrong response code = " + responseCode);
                }
                ApiResult apiResult = this.parseResponse(connection, request.responseType);
                streamReturned = true;
                return apiResult;
            }
        } catch (Exception e) {
            throw new AnalyticsException(e.getMessage());
        } finally {
            // 返回流时由流在关闭时断开连接
            if ((request.responseType != 2 || !streamReturned) && connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }

        }
    }

    /**
     * Writes a body only for POST with non-empty params; other methods and empty maps write
     * nothing and leave output disabled.
     */
    public static void writeBody(HttpURLConnection mConnection, QueuedHttpRequest request) throws IOException {
        byte[] body = null;
        if ("POST".equals(request.method)) { // 只有POST请求的时候，才会走以下步骤
            String paramsEncoding = "UTF-8";
            String contentType = (String) request.headers.get("Content-Type"); // 获取请求头部内容类型
            Map params = request.params;
            if (params != null && params.size() > 0) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    // Chosen only by an exact "application/json" Content-Type header; any other
                    // value gets form encoding.
                    if ("application/json".equals(contentType)) {
                        encodedParams.append("{");
                        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                            if (entry.getKey() == null || entry.getValue() == null) {
                                throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.",
                                        entry.getKey(), entry.getValue()));
                            }
                            encodedParams.append("\"");
                            encodedParams.append(URLEncoder.encode((String) entry.getKey(), paramsEncoding));
                            encodedParams.append("\"");
                            encodedParams.append(':');
                            encodedParams.append("\"");
                            encodedParams.append(URLEncoder.encode((String) entry.getValue(), paramsEncoding));
                            // Builds "key":"value" pairs from URL-encoded keys and values, so
                            // {a=1} becomes "a":"1", with a trailing comma.
                            encodedParams.append("\",");
                        }
                        int length = encodedParams.length();
                        // The map is non-empty here, so the last character is always that trailing
                        // comma, which is dropped to give {"a":"1"}.
                        if (length > 0) {
                            encodedParams.deleteCharAt(length - 1);
                        }

                        encodedParams.append("}");
                    } else {
                        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                            if (entry.getKey() == null || entry.getValue() == null) {
                                throw new IllegalArgumentException(String.format("Request#getParams() or Request#getPostParams() returned a map containing a null key or value: (%s, %s). All keys and values must be non-null.",
                                        entry.getKey(), entry.getValue()));
                            }
                            encodedParams.append(URLEncoder.encode((String) entry.getKey(), paramsEncoding));
                            encodedParams.append('=');
                            encodedParams.append(URLEncoder.encode((String) entry.getValue(), paramsEncoding));
                            encodedParams.append('&');
                        }
                    }
                    // URL encoding leaves only ASCII characters, so the platform default charset
                    // gives the same bytes as UTF-8.
                    body = encodedParams.toString().getBytes();
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
                }

            }

            if (body != null) {
                // setDoOutput must come before getOutputStream for the body to be sent.
                mConnection.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(mConnection.getOutputStream());
                out.write(body);
                out.close();
            }
        }
    }
}
