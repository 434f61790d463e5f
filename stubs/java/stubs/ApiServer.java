/*
 * Stand-in for the app's API server (the maker's server behind ServerHostManager's hosts:
 * *.primary.example, *.backup.example, staging.example). It listens on loopback 127.0.0.1:443
 * over TLS with the self-signed certificate of stubs/tls/api-server.p12; stubs/hosts maps the
 * host names to 127.0.0.1 and the JVM trusts stubs/tls/truststore.p12 (pom.xml argLine).
 * It answers the paths that the app's providers call from the parameters and headers it is sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** One request as the server received it. */
    public static class Received {
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Received(String host, String path, Map<String, String> params, Map<String, String> headers) {
            this.host = host;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }

    /** A static page: its parameters are folded into the path as name-value-name-value. */
    private static final Pattern AGE_TIP = Pattern.compile(
            "/android/box/game/v1\\.0/ageLevel-noticeTpl-(.*)\\.html");

    private static HttpsServer sServer;
    private static final List<Received> sReceived = Collections.synchronizedList(new ArrayList<Received>());
    private static final Map<String, Integer> sOutages = new ConcurrentHashMap<>();

    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        HttpsServer server = tlsServer(443);
        server.createContext("/", ApiServer::handle);
        server.start();
        sServer = server;
    }

    /** A TLS server on loopback with the stand-ins' certificate (port 0: any free port). */
    static HttpsServer tlsServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/tls/api-server.p12")) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        return server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        sReceived.clear();
        sOutages.clear();
    }

    /** The host is down for its next {@code count} requests: each gets 503. */
    public static void outage(String host, int count) {
        sOutages.put(host, count);
    }

    public static List<Received> received() {
        synchronized (sReceived) {
            return new ArrayList<>(sReceived);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        sReceived.add(new Received(host, path, params, headers));

        Integer down = sOutages.get(host);
        if (down != null && down > 0) {
            sOutages.put(host, down - 1);
            send(ex, 503, "{\"code\":503,\"message\":\"service unavailable\"}");
            return;
        }
        try {
            JSONObject answer = answer(path, params, headers);
            if (answer == null) {
                send(ex, 404, "not found: " + path);
            } else {
                send(ex, 200, answer.toString());
            }
        } catch (JSONException e) {
            send(ex, 500, e.toString());
        }
    }

    private static JSONObject answer(String path, Map<String, String> params, Map<String, String> headers)
            throws JSONException {
        if (path.matches("/android/box/player/v1\\.[01]/fastPlay-antiAddiction\\.html")) {
            return antiAddiction(params, headers);
        }
        if (path.equals("/box/android/v6.0/log-check.html")) {
            String uid = params.get("uid");
            String token = params.get("token");
            if (isEmpty(uid) || isEmpty(token) || !token.equals(headers.get("mauth"))) {
                return reply(799, "login expired, please log in again", new JSONObject());
            }
            return reply(100, "", new JSONObject().put("uid", uid));
        }
        Matcher m = AGE_TIP.matcher(path);
        if (m.matches()) {
            String[] parts = m.group(1).split("-");
            Map<String, String> folded = new HashMap<>();
            for (int i = 0; i + 1 < parts.length; i += 2) {
                folded.put(parts[i], parts[i + 1]);
            }
            int id = toInt(folded.get("id"));
            if (id <= 0) {
                return reply(93, "game not found: " + folded.get("id"), new JSONObject());
            }
            return reply(100, "", new JSONObject().put("description",
                    "Age rating of game " + id + " (type " + folded.get("type") + "): 12+"));
        }
        return null;
    }

    /** The play-time rules: a guest must log in; a logged-in player gets today's safe times. */
    private static JSONObject antiAddiction(Map<String, String> params, Map<String, String> headers)
            throws JSONException {
        int gameId = toInt(params.get("game_id"));
        if (gameId <= 0) {
            return reply(92, "game_id is required", new JSONObject());
        }
        JSONObject result = new JSONObject();
        JSONArray cmd = new JSONArray();
        if (isEmpty(headers.get("mauth"))) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            JSONObject btn = new JSONObject().put("name", "Log in")
                    .put("jump", new JSONObject().put("router", "login"));
            cmd.put(new JSONObject().put("type", "popup").put("exec_time", now)
                    .put("exts", new JSONObject().put("title", "Log in to play game " + gameId)
                            .put("content", "Guests cannot play without logging in.")
                            .put("btn", new JSONArray().put(btn))));
        } else {
            result.put("remind_text", "Game " + gameId + ": play time is limited for minors.");
            result.put("remain_play_popup", true);
            result.put("times", new JSONArray().put("20:00-21:00"));
        }
        return reply(100, "", result.put("cmd", cmd));
    }

    private static JSONObject reply(int code, String message, JSONObject result) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("result", result);
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
