package cn.m4399.gamebox.support.network;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

enum Method {
    GET(0, "GET"), POST(1, "POST"), HEAD(2, "HEAD");

    private final int value;
    final String name;

    Method(int value, String name) {
        this.value = value;
        this.name = name;
    }

    int value() {
        return value;
    }

    /** The api with the params as its URL-encoded query, e.g. "a?x=1&y=2". */
    static String joinParams(String api, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return api;
        }
        return api + (api.contains("?") ? "&" : "?") + encode(params);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), Charsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(e.getValue(), Charsets.UTF_8));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Opens the request's connection with its headers and timeouts; a POST writes its form body. */
    HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        connection.setConnectTimeout(Request.TIMEOUT_CONNECTION);
        connection.setReadTimeout(Request.TIMEOUT_READ_STREAM);
        connection.setRequestMethod(name);
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : request.headers().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (this == POST) {
            byte[] body = request.body() == null ? new byte[0]
                    : encode(request.body()).getBytes(Charsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.bodyContentType());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }
}
