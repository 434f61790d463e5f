/*
 * Stand-in for the app's API server (the maker's server behind ServerHostManager's hosts:
 * *.primary.example, *.backup.example, staging.example). It listens on loopback 127.0.0.1:443
 * over TLS with the self-signed certificate of stubs/tls/api-server.p12; stubs/hosts maps the
 * host names to 127.0.0.1 and the JVM trusts stubs/tls/truststore.p12 (pom.xml argLine).
 * It answers the paths that the app's providers call from the parameters and headers it is sent,
 * and from its own state: the players it knows (login token -> uid, verified or not, adult or
 * minor; set when it starts, a run can expire a token) and the daily play window for minors (a run
 * can set it); the times it answers come from the current clock.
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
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

    /** A player the server knows by login token. */
    static final class Player {
        final String uid;
        final boolean verified;
        final boolean adult;
        volatile boolean expired;

        Player(String uid, boolean verified, boolean adult) {
            this.uid = uid;
            this.verified = verified;
            this.adult = adult;
        }
    }

    /** How often a logged-in player's login is checked again, in seconds. */
    static final int LOGIN_CHECK_SECONDS = 60;
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    /** A static page: its parameters are folded into the path as name-value-name-value. */
    private static final Pattern AGE_TIP = Pattern.compile(
            "/android/box/game/v1\\.0/ageLevel-noticeTpl-(.*)\\.html");

    private static HttpsServer sServer;
    private static final List<Received> sReceived = Collections.synchronizedList(new ArrayList<Received>());
    private static final Map<String, Integer> sOutages = new ConcurrentHashMap<>();
    private static final Map<String, Player> sPlayers = new ConcurrentHashMap<>();
    private static volatile LocalTime sWindowStart;
    private static volatile LocalTime sWindowEnd;

    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        // The players it knows: the game box's signed-in account is the adult.
        sPlayers.clear();
        sPlayers.put("adult-token", new Player("1001", true, true));
        sPlayers.put("minor-token", new Player("1002", true, false));
        sPlayers.put("unverified-token", new Player("1003", false, false));
        minorPlayWindow(LocalTime.of(20, 0), LocalTime.of(21, 0));
        HttpsServer server = tlsServer(443);
        server.createContext("/", ApiServer::handle);
        server.start();
        sServer = server;
    }

    /** A server-side TLS context with the key and certificate of a stand-in's key store (password "standin"). */
    public static SSLContext sslContext(String keyStorePath) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** A TLS server on loopback with the stand-ins' certificate (port 0: any free port). */
    static HttpsServer tlsServer(int port) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext("stubs/tls/api-server.p12")));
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

    /** Minors may play each day from start to end (within one day). */
    public static void minorPlayWindow(LocalTime start, LocalTime end) {
        sWindowStart = start;
        sWindowEnd = end;
    }

    /** The login with this token has ended: the server no longer accepts it. */
    public static void expire(String token) {
        sPlayers.get(token).expired = true;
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
            Player player = player(params.get("token"));
            if (player == null || !player.uid.equals(uid)) {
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

    /**
     * The play-time rules for the player that the mauth header names. A guest (or a token it
     * doesn't know, or has expired) must log in; an unverified player must verify; a minor inside
     * the window is told when it ends and gets its times, so the reminders come; a minor outside it
     * gets the next window to count down to, the guardian and exit; an adult gets the reminder text
     * on the first check. A logged-in request that carries pauth also gets the login-state check.
     */
    private static JSONObject antiAddiction(Map<String, String> params, Map<String, String> headers)
            throws JSONException {
        int gameId = toInt(params.get("game_id"));
        if (gameId <= 0) {
            return reply(92, "game_id is required", new JSONObject());
        }
        Player player = player(headers.get("mauth"));
        LocalDateTime now = LocalDateTime.now();
        LocalTime start = sWindowStart;
        LocalTime end = sWindowEnd;
        JSONObject result = new JSONObject();
        JSONArray cmd = new JSONArray();
        if (player == null) {
            cmd.put(popup(now, "Log in to play game " + gameId, "Guests cannot play without logging in.",
                    button("Log in", "login")));
        } else if (!player.verified) {
            JSONObject popup = popup(now, "Verify your identity",
                    "Game " + gameId + " can be played after real-name verification.",
                    button("Exit", "fastgame/exit"), button("Verify", "user/authentication"));
            popup.getJSONObject("exts").put("need_authentication",
                    new JSONObject().put("jump", new JSONObject().put("router", "user/authentication")));
            cmd.put(popup);
        } else if (!player.adult && !now.toLocalTime().isBefore(start) && now.toLocalTime().isBefore(end)) {
            result.put("remain_play_popup", true);
            result.put("times", new JSONArray().put(TIME.format(start) + "-" + TIME.format(end)));
            cmd.put(popup(now, "Play time for minors", "You can play game " + gameId + " until "
                    + TIME.format(end) + " today.", button("I know", "fastgame/iknow")));
        } else if (!player.adult) {
            LocalDate day = now.toLocalTime().isBefore(start) ? now.toLocalDate() : now.toLocalDate().plusDays(1);
            JSONObject popup = popup(now, "Outside play time", "Minors can play from " + TIME.format(start)
                    + " to " + TIME.format(end) + ".", button("Guardian", "user/guardian"), button("Exit", "fastgame/exit"));
            popup.getJSONObject("exts").put("last_times",
                    new JSONArray().put(MINUTE.format(day.atTime(start)) + ";" + MINUTE.format(day.atTime(end))));
            cmd.put(popup);
        } else if ("1".equals(params.get("is_first"))) {
            result.put("remind_text", "Game " + gameId + ": you are verified as an adult.");
        }
        if (player != null && !isEmpty(headers.get("pauth"))) {
            cmd.put(new JSONObject().put("type", "scroll_need_login").put("interval_time", LOGIN_CHECK_SECONDS));
        }
        return reply(100, "", result.put("cmd", cmd));
    }

    /** The player with this login token, or null for none, an unknown or an expired one. */
    private static Player player(String token) {
        Player player = token == null ? null : sPlayers.get(token);
        return player == null || player.expired ? null : player;
    }

    private static JSONObject popup(LocalDateTime at, String title, String content, JSONObject... buttons)
            throws JSONException {
        JSONArray btn = new JSONArray();
        for (JSONObject button : buttons) {
            btn.put(button);
        }
        return new JSONObject().put("type", "popup").put("exec_time", MINUTE.format(at))
                .put("exts", new JSONObject().put("title", title).put("content", content).put("btn", btn));
    }

    private static JSONObject button(String name, String router) throws JSONException {
        return new JSONObject().put("name", name).put("jump", new JSONObject().put("router", router));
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
