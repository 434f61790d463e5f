/*
 * Stand-in for the maker's stat collector server (the hosts of com.m4399.stat.StatisticsConstants,
 * mapped to 127.0.0.1 by stubs/hosts). A loopback HTTP server on port 18086 that keeps each upload
 * it is sent and answers from it; it serves the online config it holds and asks a client for a
 * config refresh (x-action header) while the client's last fetched version is older than it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class StatCollector {
    public static final int PORT = 18086;

    /** Uploads as received: their JSON bodies, newest last. */
    public final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    /** Answers uploads with this HTTP status (200 = accepted). */
    public volatile int uploadStatus = 200;
    /** The "result" of the online config; its "version" decides when clients refresh. */
    public volatile JSONObject config = new JSONObject();

    private final Map<String, Integer> mFetchedVersions = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public StatCollector() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = read(exchange);
        // The client is the last path segment: <appKey>/1.0/<channel>/<udid>[.config]
        String client = path.substring(path.lastIndexOf('/') + 1).replace(".config", "");
        if (exchange.getRequestHeaders().getFirst("msign") == null) {
            reply(exchange, 400, new JSONObject().put("code", 400).put("message", "unsigned"));
        } else if (path.endsWith(".config")) {
            int version = Integer.parseInt(query.substring(query.indexOf('=') + 1));
            JSONObject result = config;
            mFetchedVersions.put(client, result.optInt("version", version));
            reply(exchange, 200, new JSONObject().put("code", 200).put("message", "ok").put("result", result));
        } else {
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            }
            JSONObject upload = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (uploadStatus == 200) {
                uploads.add(upload);
            }
            Integer fetched = mFetchedVersions.get(client);
            if (config.has("version") && (fetched == null || fetched < config.optInt("version"))) {
                exchange.getResponseHeaders().add("x-action", "config");
            }
            reply(exchange, uploadStatus, new JSONObject().put("code", uploadStatus).put("message", "ok")
                    .put("result", new JSONObject().put("received", upload.optJSONArray("instant_msgs").length())));
        }
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new StatCollector();
        System.out.println("stat collector stand-in on 127.0.0.1:" + PORT);
    }
}
