package cn.m4399.analy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * An HTTP stack using an {@link HttpURLConnection}.
 */
public final class HttpStack {

    /**
     * The int argument is never read, so both constructors behave the same.
     */
    public HttpStack() {
        this(0);
    }

    public HttpStack(int ignored) {
    }

    /**
     * Opens connection with a specified url.
     *
     * @param url     which to open.
     * @param request the request the connection is opened for.
     */
    public HttpURLConnection openConnection(URL url, HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Follow redirects as the global default says.
        conn.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        // Both timeouts are 3000 ms. A slow connect or read fails after 3 s.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        // Caches are off so every send reaches the server.
        conn.setUseCaches(false);
        conn.setDoInput(true);
        "https".equals(url.getProtocol());
        return conn;
    }

    /**
     * Adding HTTP headers for a request
     */
    public static void setHeaders(HttpURLConnection conn, HttpRequest request) {
        // Content-Type is only sent when the request has a body.
        if (request.body != null) {
            conn.setRequestProperty("Content-Type", request.body.contentType);
        }

        Map<String, String> params = request.params;
        if (params != null && params.size() > 0) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // setRequestProperty replaces earlier values. A param named Content-Type therefore
                // overrides the body's type.
                conn.setRequestProperty(key, params.get(key));
            }
        }
    }
}
