/*
 * Loads FastPlayAntiAddictionDp against ApiServer twice: first as a guest, which gets one login
 * popup command, then with a player token, which gets adult text and no commands. The player's
 * request must carry the game id and the token header. tearDown stops the server and clears the
 * token so the guest case holds in the next run.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction;

import static org.junit.Assert.assertEquals;

import com.framework.net.ILoadPageEventListener;
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment;
import com.m4399.gamecenter.shell.app.NetApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FastPlayAntiAddictionDpTest {
    @Rule
    public final NetApp app = new NetApp();


    @After
    public void tearDown() {
        ApiServer.stop();
        FastPlayEnvironment.INSTANCE.setLoginUserToken("");
    }

    private static FastPlayAntiAddictionDp load() throws Exception {
        // The first argument is the game id: it comes back as game_id "12" and in the titles
        // asserted below.
        FastPlayAntiAddictionDp dp = new FastPlayAntiAddictionDp(12, 1, 1, 0, true);
        // A one-slot array lets the anonymous listener set a flag that the enclosing method then
        // polls.
        final boolean[] done = {false};
        dp.loadData(new ILoadPageEventListener() {
            public void onBefore() {
            }

            public void onSuccess() {
                done[0] = true;
            }

            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject result) {
                throw new AssertionError(code + " " + content);
            }
        });
        // Polls until onSuccess has run.
        NetApp.await(() -> done[0]);
        return dp;
    }

    @Test
    public void guestGetsTheLoginPopupAndPlayerTheReminder() throws Exception {
        ApiServer.start();
        FastPlayAntiAddictionDp guest = load();
        assertEquals(1, guest.getCmdList().size());
        assertEquals("popup", guest.getCmdList().get(0).getType());
        assertEquals("Log in to play game 12", guest.getCmdList().get(0).getTitle());

        FastPlayEnvironment.INSTANCE.setLoginUserToken("adult-token");
        FastPlayAntiAddictionDp player = load();
        assertEquals("Game 12: you are verified as an adult.", player.getAdultText());
        assertEquals(0, player.getCmdList().size());
        // Index 1 is the player's request, since the guest load came first.
        assertEquals("12", ApiServer.received().get(1).params.get("game_id"));
        assertEquals("adult-token", ApiServer.received().get(1).headers.get("mauth"));
    }
}
