/*
 * Stand-in for the maker's OAuth server (https://oauth-api.example, mapped to 127.0.0.2 by
 * stubs/hosts, so that it shares port 443 with no other stand-in), which the account sync
 * (cn.m4399.gamebox.SecretOauth) asks to exchange a refresh token for the user's account. A
 * loopback HTTPS server on 127.0.0.2:443 with the self-signed
 * certificate of stubs/tls/oauth-api.p12 (password "standin"); the JVM trusts it through
 * javax.net.ssl.trustStore (stubs/tls/truststore.p12). It knows the refresh tokens issued to it,
 * set when it starts: a known token gets that token's account, with a state and access token
 * derived from the token; any other token is refused with an error code.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;


public class OAuthServer {
    public static final String PATH = "/openapiv2/oauth-getinfobyrefresh.html";
    public static final String KEYSTORE = "stubs/tls/oauth-api.p12";

    /** An account whose refresh token the server issued. */
    public static class Account {
        final String refreshToken;
        final String uid;
        final String username;

        public Account(String refreshToken, String uid, String username) {
            this.refreshToken = refreshToken;
            this.uid = uid;
            this.username = username;
        }
    }

    private final HttpsServer mServer;
    private final Map<String, Account> mIssued = new HashMap<>();

    public OAuthServer(Account... issued) throws Exception {
        for (Account account : issued) {
            mIssued.put(account.refreshToken, account);
        }
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ApiServer.sslContext(KEYSTORE)));
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            String token = form.get("refresh_token");
            Account account = token == null ? null : mIssued.get(token);
            if (account == null) {
                reply = new JSONObject().put("code", 99).put("message", "refresh_token invalid");
            } else {
                reply = new JSONObject().put("code", 100).put("message", "ok").put("result", new JSONObject()
                        .put("state", "state-" + token).put("code", "code-" + token).put("uid", account.uid)
                        .put("suid", account.uid).put("username", account.username).put("access_token", "token-" + token)
                        .put("account_type", "4399").put("activated", true).put("phone_bound", 1)
                        .put("id_checked", true).put("id_checked_real", true).put("idcard_state", 3));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
