/*
 * Stand-in for the maker's plugin upgrade server, which hotfix.UpgradeChecker asks through
 * hotfix.UpgradeUrlSigner (GET <prefix>?c=Funnycore&a=getUpgradeInfo&versionCode=..&sign=..) and
 * then downloads the new plugin apk from. A loopback HTTPS server on 127.0.0.3:443
 * (upgrade.example in stubs/hosts) with the self-signed certificate of stubs/tls/upgrade.p12
 * (password "standin"), trusted through javax.net.ssl.trustStore (stubs/tls/truststore.p12). It
 * holds one published plugin file and answers from what it is sent: a query whose sign does not
 * match its values is refused, a versionCode below the published one gets the published version,
 * its md5 (taken when published) and its download url, and any other gets no version.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;


public class UpgradeServer {
    public static final String PATH = "/upgrade";
    private static final String SECRET = "YOUR_API_SECRET";

    private final HttpsServer mServer;
    private final File mPlugin;
    private final int mVersionCode;
    private final String mVersionName;
    private final String mMd5;

    /** Publishes the plugin file as the given version. */
    public UpgradeServer(File plugin, int versionCode, String versionName) throws Exception {
        mPlugin = plugin;
        mVersionCode = versionCode;
        mVersionName = versionName;
        mMd5 = md5(Files.readAllBytes(plugin.toPath()));
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.3", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ApiServer.sslContext("stubs/tls/upgrade.p12")));
        mServer.createContext(PATH, this::info);
        mServer.createContext("/plugin/", this::download);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void info(HttpExchange exchange) throws IOException {
        Map<String, String> query = new TreeMap<>(Collections.reverseOrder());
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String sign = query.remove("sign");
        query.put("secret", SECRET);
        JSONObject result = new JSONObject();
        try {
            if (sign == null || !sign.equals(md5(String.join("|", query.values()).getBytes(StandardCharsets.UTF_8)))) {
                send(exchange, 403, new JSONObject().put("code", 403).put("message", "sign error").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (Integer.parseInt(query.get("versionCode")) < mVersionCode) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                result.put("versionCode", mVersionCode).put("versionName", mVersionName).put("md5", mMd5)
                        .put("downUrl", "https://" + host + "/plugin/" + mVersionName);
            }
            send(exchange, 200, new JSONObject().put("code", 100).put("result", result).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        boolean known = exchange.getRequestURI().getPath().equals("/plugin/" + mVersionName);
        send(exchange, known ? 200 : 404, known ? Files.readAllBytes(mPlugin.toPath()) : new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
