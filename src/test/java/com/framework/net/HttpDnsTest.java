/*
 * Exercises HttpDns, which picks the resolver for app hosts. With HTTP-DNS off in Config, a lookup
 * uses the local resolver and the resulting DnsServerModel is cached and reused. With it on, one
 * failure of the static host makes the age-tip provider move to the backup host, switches HttpDns
 * to TXDns, and has HttpDnsServer resolve that backup host. tearDown stops both servers and resets
 * the config flag, the resolver type and the API host.
 */
package com.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.models.DnsServerModel;
import com.framework.models.DnsType;
import com.m4399.gamecenter.fastplay.common.shortcut.SuitAgeTipDp;
import com.m4399.gamecenter.shell.app.NetApp;
import com.m4399.gamecenter.shell.app.ServerHostManager;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;
import stubs.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    @Rule
    public final NetApp app = new NetApp();

    @After
    public void tearDown() throws Exception {
        ApiServer.stop();
        HttpDnsServer.stop();
        Config.setValue(SysConfigKey.OPEN_API_HTTPDNS, 0);
        // Puts the resolver type back to local, since the second test leaves it on TXDns.
        HttpDns.getInstance().changeDns(DnsType.LocalDns);
        ServerHostManager.getInstance().resetApiServerHost();
    }

    /** Off by config: the local resolver, whose answer is kept in the cache. */
    @Test
    public void localResolverAnswerIsCached() throws Exception {
        HttpDns dns = HttpDns.getInstance();
        // The local resolver answers this host with the loopback address.
        assertEquals("127.0.0.1", dns.lookup("main.primary.example").get(0).getHostAddress());
        DnsServerModel cached = dns.getDnsServerModel("main.primary.example");
        assertEquals(DnsType.LocalDns, cached.getDnsType());
        dns.lookup("main.primary.example");
        // A second lookup reuses the same cached model instead of building a new one.
        assertSame(cached, dns.getDnsServerModel("main.primary.example"));
    }

    /** On by config: a failing static request switches to HTTP-DNS, which resolves the standby. */
    @Test
    public void configTurnsHttpDnsOnAfterAFailure() throws Exception {
        Config.setValue(SysConfigKey.OPEN_API_HTTPDNS, 1);
        ApiServer.start();
        HttpDnsServer.start();
        // A single failed answer from the static host is enough to trigger the switch.
        ApiServer.outage("static.primary.example", 1);
        SuitAgeTipDp dp = new SuitAgeTipDp();
        dp.setGameId(7);
        final boolean[] done = {false};
        dp.loadData(new ILoadPageEventListener() {
            public void onBefore() {
            }

            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject result) {
                done[0] = true;
            }
        });
        NetApp.await(() -> done[0]);
        // The content arrives despite the outage, so it was loaded from the backup host.
        assertEquals("Age rating of game 7 (type 0): 12+", dp.getContent());
        assertEquals(DnsType.TXDns, HttpDns.getInstance().getDnsType());
        // HttpDnsServer was asked exactly one question, for the backup host and not the failing
        // one.
        assertEquals(Collections.singletonList("TX static.backup.example"), HttpDnsServer.asked());
        assertEquals(DnsType.TXDns, HttpDns.getInstance().getDnsServerModel("static.backup.example").getDnsType());
    }
}
