/*
 * Stand-in for the analytics collector server (the maker's event endpoint, /event/<mediaId>),
 * served on loopback. Its host name maps to 127.0.0.1 in stubs/hosts. It decrypts what it is sent
 * the way the SDK builds it: encrypt_key is the session AES key under the RSA key pair whose
 * public half the SDK holds (RsaKeyProvider); data_list is Base64(IV + AES-CFB(gzip(JSON array)))
 * when gzip=1. It keeps the events it received and answers 200 with {"code":1}, or 400 when the
 * payload does not decode.
 */
package cn.m4399.analy.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CollectorStandIn {
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCs6yOPiDNsFqZ1d4104rSHCc4n4pELFXTibSJr3WLTma2+2rm7CFDVHsnfMfxGRwKztXXTafNBoYz6XzDvR2M/E5mHkSeoeMCPprisHQ4TC0hanoXPPDzB3SP2DlDRuCe+GJbpn0NH6M4WNvTBTGH9ce34aqW2mX0/5FYk4iGGd5WGroaHbkWuPk3W5Sd05L8Ji67QlCbXNTeP6TEnZgsqnr4MEjmoKVTUm2mK0EHbIKWfOvDRl3t4xnM1sNGlNR62JLdcYmduN5EK/2G/7GMZKQnEtw4eETTKpOSdFVHz27cDH9CsR76BtbAvL8ukmoJKQBhOtR1N+o1p9JyIlogdAgMBAAECggEACVbDu2dEO7S3dcWorqTl0hs99pp+ceZNQ0NYphG1Wi9FGncuq8LFttTsWzEUamlAZJtKy0nAGQ3UEtucRXgKDKiO1KsKxMcMw1ViSO1iyrWDyV0hZfFfaKr8W7gnNkRnZRVn5SM0W4hfxQRf0KbC7hC+pPmBjKyafp5i5qgN3ni1LCFCgCqq1wrgguM56Tu/uDmCFXu2lXt2eahNocIdjrxc9lwcBxVg0SZvO2meXMJ8gKh2Ka+tc0qLF9h7gjslt0yAhBA5r/Z2u3rAlSnXehhwtKWjGKprKjGBEZtUmS+v7xorYZ7V+Ok2zY8jKFN3y990WzACQzAdxQTgiohXgwKBgQDbWSoWP8cTP3hYVcy8s5CYiBly7PGm5mV+eAyRNdeGHzEXwtaldz/Q6IiLM4339g8kXZB5zUp0C8R91/CBQOq5cf9STQjURubaGFLILA2Q2RxljQsdofToUVubxb9F6qkHauD+7mAicrJLmChYZoN9QEW73cohfKT8mIPVE4MpRwKBgQDJz+U9AXKv+fx9R0DKMWxiGsxd4iFtl3wUk+G9MftZMHccKYxpd98SQkTRjNPcugJC3Ud2drJrx/62TjIO4nP8uNRLPBEDWs0HqyTyZplzLnGfsNR/PFFBCb8V6ksAm2v1uwbpeuoiYzAciGxnBaFDXB9ytRhxzehRxpS4mco1ewKBgD7pkw2wmzulD7JeYYuaARYOqyXwWdsh5+hfLFOV2swoNB95jbEFw/L6TveGAOkm1O78Ow0EWZ9xJJlnjx6zbN9ll/KWD7s63smdAllRcU6jRubFjnOgWSss8pZ6IENAa9ypxgC4hDA9L3BJIwE/3eTVw2p/0ZLLOlMMt3sszojPAoGBALl54G2ZDxa84lkhS2KI2duwVXNTiPV37Andf/KqJR9rc4zmgq3MBbB6R1Vv4KdULQ/W3v75SDHWtTpH06nqZj82f6ZFpj03Doilumct9InvfW4Ozr3BacwkcQJrOlNshGRrZ4bd+KFyF52hpD9q5TNLT3vVBIpTe9jscXLXpQhRAoGAIshBd3NeYA1Bir30fEW5LlyRBFkpm2uK7KsHgKUSPau0PTME8VCsfO8aQFuc01vqWXWJ/RO3OdIV3wok3rwKe+cfnMr8fEG2vjKU28928peJI295p2Tg03knv5pts4BhmNJBngFUcrxt1yVJHhC3w/GK3FFA1E1u7tbZyYdjd2c=";

    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public CollectorStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/event/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply = "{\"code\":1}";
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray batch = decode(form);
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
        } catch (Exception e) {
            status = 400;
            reply = "{\"code\":0,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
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
}
