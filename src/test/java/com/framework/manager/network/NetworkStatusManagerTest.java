/*
 * Fakes the active network through Robolectric's ConnectivityManager shadow and checks what
 * NetworkStatusManager and NetworkCheckHandler report. One test sets a connected Wi-Fi network.
 * The other sets a disconnected mobile network, makes the account host fail three times on
 * ApiServer, and runs the login check: it must fail with 503 after exactly three requests in
 * total.
 */
package com.framework.manager.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.framework.net.ILoadPageEventListener;
import com.framework.net.NetworkCheckHandler;
import com.m4399.gamecenter.fastplay.common.antiaddiction.LoginValidCheckDp;
import com.m4399.gamecenter.shell.app.NetApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusManagerTest {
    @Rule
    public final NetApp app = new NetApp();


    @After
    public void tearDown() {
        ApiServer.stop();
    }

    /**
     * Replaces the active NetworkInfo; the State is CONNECTED only when the detailed state is
     * CONNECTED and DISCONNECTED for anything else, which covers the two detailed states used
     * here.
     */
    private static void setNetwork(NetworkInfo.DetailedState state, int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void wifiIsSeenAsAvailableWifi() {
        setNetwork(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkStatusManager.checkIsWifi());
        assertEquals("WIFI", NetworkStatusManager.getCurrentNetwork().getNetworkTypeName());
        assertEquals(NetworkCheckHandler.NetWorkKind.HasNet, NetworkCheckHandler.checkNetwork());
    }

    /** Without a network a failing host is not switched: the standby is never asked. */
    @Test
    public void noNetworkKeepsTheHost() throws Exception {
        setNetwork(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE);
        // The network already counts as unavailable before any request is made.
        assertFalse(NetworkStatusManager.checkIsAvalible());
        ApiServer.start();
        ApiServer.outage("account.primary.example", 3);
        // One-element array so the anonymous listener can write to it; -1 means no callback yet,
        // which the wait relies on.
        final int[] code = {-1};
        new LoginValidCheckDp("tk", "", "", "7").loadData(new ILoadPageEventListener() {
            public void onBefore() {
            }

            public void onSuccess() {
                // Success is recorded as 100, apart from the 503 the test expects.
                code[0] = 100;
            }

            public void onFailure(Throwable error, int c, String content, int failureType, JSONObject result) {
                code[0] = c;
            }
        });
        NetApp.await(() -> code[0] != -1);
        assertEquals(503, code[0]);
        // Three failing answers and three requests in all: every request went to the failing host,
        // none to another.
        assertEquals(3, ApiServer.received().size());
    }
}
