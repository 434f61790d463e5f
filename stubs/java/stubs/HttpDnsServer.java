/*
 * Stand-in for the two public HTTP-DNS services that com.framework.net.HttpDnsLoader calls at
 * fixed addresses: TX (https://119.29.29.99/d?dn=<name>) and AL (https://203.107.1.1/<account>/d
 * ?host=<name>). The JVM reaches them through a setting (pom.xml argLine): https.proxyHost and
 * https.proxyPort point at this file's CONNECT proxy on 127.0.0.1:39053, and http.nonProxyHosts
 * keeps loopback and the *.example names direct. The proxy tunnels every connection to this
 * file's TLS server (certificate of stubs/tls/api-server.p12, which names both addresses); it
 * answers the addresses that this machine's resolver (stubs/hosts) gives for the name asked.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsServer {
    public static final int PROXY_PORT = 39053;

    private static HttpsServer sDns;
    private static ServerSocket sProxy;
    private static final List<String> sAsked = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void start() throws Exception {
        if (sDns != null) {
            return;
        }
        sDns = ApiServer.tlsServer(0);
        sDns.createContext("/", HttpDnsServer::handle);
        sDns.start();
        final int dnsPort = sDns.getAddress().getPort();
        sProxy = new ServerSocket(PROXY_PORT, 16, InetAddress.getByName("127.0.0.1"));
        final ServerSocket proxy = sProxy;
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    tunnel(proxy.accept(), dnsPort);
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public static synchronized void stop() throws IOException {
        if (sDns != null) {
            sDns.stop(0);
            sProxy.close();
            sDns = null;
        }
        sAsked.clear();
    }

    /** The names asked, as "TX name" or "AL name". */
    public static List<String> asked() {
        synchronized (sAsked) {
            return new ArrayList<>(sAsked);
        }
    }

    private static void tunnel(final Socket client, int port) throws IOException {
        InputStream in = client.getInputStream();
        int last = 0;
        // The CONNECT request head ends with an empty line.
        for (int c; (c = in.read()) != -1; ) {
            last = last << 8 | c;
            if (last == 0x0d0a0d0a) {
                break;
            }
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        final Socket server = new Socket("127.0.0.1", port);
        daemon(() -> pipe(client, server));
        daemon(() -> pipe(server, client));
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // either side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        ApiServer.parseQuery(ex.getRequestURI().getRawQuery(), params);
        boolean tx = ex.getRequestURI().getPath().equals("/d");
        String name = tx ? params.get("dn") : params.get("host");
        if (name == null || !ex.getRequestURI().getPath().endsWith("/d")) {
            ApiServer.send(ex, 404, "");
            return;
        }
        sAsked.add((tx ? "TX " : "AL ") + name);
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(name)) {
                ips.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            // no address: an empty answer
        }
        if (tx) {
            ApiServer.send(ex, 200, ips.isEmpty() ? "" : String.join(";", ips) + ",60");
        } else {
            try {
                ApiServer.send(ex, 200, new JSONObject().put("host", name).put("ips", new JSONArray(ips))
                        .put("ttl", 60).toString());
            } catch (JSONException e) {
                ApiServer.send(ex, 500, e.toString());
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "http-dns stand-in");
        t.setDaemon(true);
        t.start();
    }
}
