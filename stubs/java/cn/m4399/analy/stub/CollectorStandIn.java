/*
 * Stand-in for the analytics SDK's servers, on loopback: the event collector
 * (events.analytics.example/event/<mediaId>), the SDK server (gprp.analytics.example/cg/sdk/:
 * mediaConfig, getSid, abtestInfoV2) and the debug filter
 * (e.analytics.example/event-analysis-server/query/filter/<sessionId>). stubs/hosts maps these
 * names to 127.0.0.4, where it serves https on port 443 with the self-signed certificate of
 * stubs/tls/analytics.p12 (password "standin"), trusted through stubs/tls/truststore.p12. The SDK
 * server's test host (test.analytics-dev.example/app-sdk-server/sdk/...), which the code reaches
 * over plain http, is served on port 80 of the same address. It answers from what it is sent and
 * from its own state:
 * - /event/: decrypts each upload the way the SDK builds it (encrypt_key is the session AES key
 *   under the RSA pair whose public half the SDK holds, RsaKeyProvider; data_list is
 *   Base64(IV + AES-CFB(gzip(JSON array)))), keeps the events and answers 200, or 400 when the
 *   upload does not decode (the SDK sends again on any status but 200).
 * - mediaConfig, getSid, abtestInfoV2: the sign header must be md5(body&salt&timestamp) with the
 *   salt the SDK signs that request with, and the mediaId one it holds settings for; else code 0.
 *   mediaConfig answers the media's settings; getSid issues a new sid to a device (distinctId) it
 *   hasn't seen and the same one again to one it has; abtestInfoV2 answers the experiments it
 *   holds with their version (timeStamp) and, in updateMemory, the groups changed since the
 *   version the SDK sends back.
 * - filter: the token must be md5 of the query's values sorted by name with the secret; a session
 *   it opened (the id a debug link carries) gets code 100, any other code 0.
 */
package cn.m4399.analy.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.ApiServer;

public final class CollectorStandIn {
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCs6yOPiDNsFqZ1d4104rSHCc4n4pELFXTibSJr3WLTma2+2rm7CFDVHsnfMfxGRwKztXXTafNBoYz6XzDvR2M/E5mHkSeoeMCPprisHQ4TC0hanoXPPDzB3SP2DlDRuCe+GJbpn0NH6M4WNvTBTGH9ce34aqW2mX0/5FYk4iGGd5WGroaHbkWuPk3W5Sd05L8Ji67QlCbXNTeP6TEnZgsqnr4MEjmoKVTUm2mK0EHbIKWfOvDRl3t4xnM1sNGlNR62JLdcYmduN5EK/2G/7GMZKQnEtw4eETTKpOSdFVHz27cDH9CsR76BtbAvL8ukmoJKQBhOtR1N+o1p9JyIlogdAgMBAAECggEACVbDu2dEO7S3dcWorqTl0hs99pp+ceZNQ0NYphG1Wi9FGncuq8LFttTsWzEUamlAZJtKy0nAGQ3UEtucRXgKDKiO1KsKxMcMw1ViSO1iyrWDyV0hZfFfaKr8W7gnNkRnZRVn5SM0W4hfxQRf0KbC7hC+pPmBjKyafp5i5qgN3ni1LCFCgCqq1wrgguM56Tu/uDmCFXu2lXt2eahNocIdjrxc9lwcBxVg0SZvO2meXMJ8gKh2Ka+tc0qLF9h7gjslt0yAhBA5r/Z2u3rAlSnXehhwtKWjGKprKjGBEZtUmS+v7xorYZ7V+Ok2zY8jKFN3y990WzACQzAdxQTgiohXgwKBgQDbWSoWP8cTP3hYVcy8s5CYiBly7PGm5mV+eAyRNdeGHzEXwtaldz/Q6IiLM4339g8kXZB5zUp0C8R91/CBQOq5cf9STQjURubaGFLILA2Q2RxljQsdofToUVubxb9F6qkHauD+7mAicrJLmChYZoN9QEW73cohfKT8mIPVE4MpRwKBgQDJz+U9AXKv+fx9R0DKMWxiGsxd4iFtl3wUk+G9MftZMHccKYxpd98SQkTRjNPcugJC3Ud2drJrx/62TjIO4nP8uNRLPBEDWs0HqyTyZplzLnGfsNR/PFFBCb8V6ksAm2v1uwbpeuoiYzAciGxnBaFDXB9ytRhxzehRxpS4mco1ewKBgD7pkw2wmzulD7JeYYuaARYOqyXwWdsh5+hfLFOV2swoNB95jbEFw/L6TveGAOkm1O78Ow0EWZ9xJJlnjx6zbN9ll/KWD7s63smdAllRcU6jRubFjnOgWSss8pZ6IENAa9ypxgC4hDA9L3BJIwE/3eTVw2p/0ZLLOlMMt3sszojPAoGBALl54G2ZDxa84lkhS2KI2duwVXNTiPV37Andf/KqJR9rc4zmgq3MBbB6R1Vv4KdULQ/W3v75SDHWtTpH06nqZj82f6ZFpj03Doilumct9InvfW4Ozr3BacwkcQJrOlNshGRrZ4bd+KFyF52hpD9q5TNLT3vVBIpTe9jscXLXpQhRAoGAIshBd3NeYA1Bir30fEW5LlyRBFkpm2uK7KsHgKUSPau0PTME8VCsfO8aQFuc01vqWXWJ/RO3OdIV3wok3rwKe+cfnMr8fEG2vjKU28928peJI295p2Tg03knv5pts4BhmNJBngFUcrxt1yVJHhC3w/GK3FFA1E1u7tbZyYdjd2c=";
    private static final String ADDRESS = "127.0.0.4";
    /** Salt of the config request's sign (AnalyticsUploader) and secret of the others (RequestSender, EventFilterRequest). */
    private static final String CONFIG_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final String SECRET = "YOUR_SECRET_KEY";

    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Config settings per mediaId; a media without settings is refused. */
    public final Map<String, JSONObject> media = new ConcurrentHashMap<>();
    /** The sid issued to each device, by distinctId. */
    public final Map<String, String> sids = new ConcurrentHashMap<>();
    /** Experiment groups by name: the experiment, its variants by variable, the version it last changed at. */
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private long experimentVersion;
    private final Set<String> debugSessions = ConcurrentHashMap.newKeySet();
    /** Each exchange on its own thread, so a client that stalls mid-handshake holds up no other. */
    private final ExecutorService exchanges = Executors.newCachedThreadPool();
    private HttpsServer server;
    private HttpServer testServer;

    public CollectorStandIn() throws Exception {
        start();
    }

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ApiServer.sslContext("stubs/tls/analytics.p12")));
        server.setExecutor(exchanges);
        server.createContext("/event/", this::event);
        server.createContext("/event-analysis-server/query/filter/", this::filter);
        serveSdk(server, "/cg/sdk/");
        testServer = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
        serveSdk(testServer, "/app-sdk-server/sdk/");
        server.start();
        testServer.start();
    }

    public void stop() {
        server.stop(0);
        testServer.stop(0);
    }

    /** Holds the media's config settings, which mediaConfig answers. */
    public void configure(String mediaId, int sendBatchNum, int sendInterval, int sessionInterval,
                          boolean debuggable, boolean useHeartbeat, String... cancelledEvents) throws JSONException {
        media.put(mediaId, new JSONObject().put("sendBatchNum", sendBatchNum).put("sendInterval", sendInterval)
                .put("sessionInterval", sessionInterval).put("debuggable", debuggable)
                .put("useHeartbeat", useHeartbeat).put("cancelledEvents", new JSONArray(cancelledEvents)));
    }

    /** Sets the variant of a variable in an experiment's group; the experiments' version moves on. */
    public synchronized void experiment(String experiment, String group, String variable, String type, String value)
            throws JSONException {
        Group held = groups.computeIfAbsent(group, name -> new Group());
        held.experiment = experiment;
        held.variants.put(variable, new JSONObject().put("name", variable).put("type", type).put("value", value));
        held.version = ++experimentVersion;
    }

    /** Opens a debug session; a debug link carries its id. */
    public String openDebugSession() {
        String id = UUID.randomUUID().toString();
        debugSessions.add(id);
        return id;
    }

    private void serveSdk(HttpServer target, String prefix) {
        target.createContext(prefix + "mediaConfig", exchange -> answer(exchange, CONFIG_SALT, (request, settings) -> settings));
        target.createContext(prefix + "getSid", exchange -> answer(exchange, SECRET, (request, settings) -> new JSONObject()
                .put("sid", sids.computeIfAbsent(request.getString("distinctId"), device -> UUID.randomUUID().toString()))));
        target.createContext(prefix + "abtestInfoV2", exchange -> answer(exchange, SECRET, (request, settings) -> experiments(request)));
    }

    private synchronized JSONObject experiments(JSONObject request) throws JSONException {
        JSONObject held = request.optJSONObject("abtestVersion");
        long known = held == null ? 0 : held.optLong("timeStamp");
        JSONArray info = new JSONArray();
        JSONArray updated = new JSONArray();
        for (Map.Entry<String, Group> group : groups.entrySet()) {
            info.put(new JSONObject().put("exp", group.getValue().experiment).put("group", group.getKey())
                    .put("variables", new JSONArray(group.getValue().variants.values())));
            if (group.getValue().version > known) {
                updated.put(group.getKey());
            }
        }
        return new JSONObject().put("abtestInfo", info).put("timeStamp", experimentVersion).put("updateMemory", updated);
    }

    private static final class Group {
        String experiment;
        final Map<String, JSONObject> variants = new LinkedHashMap<>();
        long version;
    }

    private interface Answer {
        JSONObject data(JSONObject request, JSONObject settings) throws JSONException;
    }

    /** Answers a signed SDK request of a media it holds settings for; refuses others with code 0. */
    private void answer(HttpExchange exchange, String salt, Answer answer) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        try {
            JSONObject request = new JSONObject(body);
            JSONObject settings = media.get(request.optString("mediaId"));
            JSONObject reply;
            if (!md5(body + "&" + salt + "&" + timestamp).equals(exchange.getRequestHeaders().getFirst("sign"))) {
                reply = new JSONObject().put("code", 0).put("message", "sign error");
            } else if (settings == null) {
                reply = new JSONObject().put("code", 0).put("message", "unknown media");
            } else {
                reply = new JSONObject().put("code", 1).put("message", "ok").put("data", answer.data(request, settings));
            }
            send(exchange, 200, reply.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{\"code\":0,\"message\":\"bad request\"}");
        }
    }

    private void filter(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String session = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = new TreeMap<>(parseForm(exchange.getRequestURI().getRawQuery()));
        String token = query.remove("token");
        query.put("secretkey", SECRET);
        boolean accepted = md5(String.join("", query.values())).equals(token) && debugSessions.contains(session);
        send(exchange, 200, accepted ? "{\"code\":100}" : "{\"code\":0,\"message\":\"unknown session\"}");
    }

    private void event(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply = "{\"code\":1}";
        try (InputStream in = exchange.getRequestBody()) {
            JSONArray batch = decode(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
        } catch (Exception e) {
            status = 400;
            reply = "{\"code\":0,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        send(exchange, status, reply);
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONArray decode(Map<String, String> form) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(form.get("encrypt_key")));
        byte[] payload = Base64.getMimeDecoder().decode(form.get("data_list"));
        Cipher aes = Cipher.getInstance("AES/CFB/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(Arrays.copyOf(payload, 16)));
        byte[] plain = aes.doFinal(payload, 16, payload.length - 16);
        if ("1".equals(form.get("gzip"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream gz = new GZIPInputStream(new ByteArrayInputStream(plain))) {
                gz.transferTo(out);
            }
            plain = out.toByteArray();
        }
        return new JSONArray(new String(plain, StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
