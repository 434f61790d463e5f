/*
 * Loads LoginValidCheckDp against ApiServer. A valid token succeeds, and the request goes to the
 * account host with the uid as a parameter and mauth and pauth headers. An empty token fails with
 * code 799 and the tip text from HttpResultTipUtils. The listener writes either "ok" or "code:tip"
 * into a one-slot field, which load polls until it is set.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction;

import static org.junit.Assert.assertEquals;

import com.framework.net.ILoadPageEventListener;
import com.m4399.gamecenter.fastplay.common.utils.HttpResultTipUtils;
import com.m4399.gamecenter.shell.app.NetApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginValidCheckDpTest {
    @Rule
    public final NetApp app = new NetApp();

    /**
     * JUnit builds a new instance for each test, so the slot starts null every time and load's
     * wait can't be satisfied by a previous test.
     */
    private final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    private void load(LoginValidCheckDp dp) throws Exception {
        dp.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                outcome[0] = "ok";
            }

            @Override
            public void onFailure(Throwable error, int code, String content, int failureType, JSONObject result) {
                // Failures are recorded as the code, a colon, then the tip, e.g. "799:login
                // expired, please log in again".
                outcome[0] = code + ":" + HttpResultTipUtils.getFailureTip(RuntimeEnvironment.getApplication(), error, code, content);
            }
        });
        NetApp.await(() -> outcome[0] != null);
    }

    @Test
    public void validLoginSucceedsWithTokenHeader() throws Exception {
        // The arguments line up as token, user code, pauth and uid, as the header and parameter
        // assertions show.
        load(new LoginValidCheckDp("adult-token", "code", "pa", "1001"));
        assertEquals("ok", outcome[0]);
        ApiServer.Received sent = ApiServer.received().get(0);
        assertEquals("account.primary.example", sent.host);
        assertEquals("1001", sent.params.get("uid"));
        assertEquals("adult-token", sent.headers.get("mauth"));
        assertEquals("pa", sent.headers.get("pauth"));
    }

    @Test
    public void serverErrorReachesFailureWithItsMessage() throws Exception {
        // An empty token makes the server answer 799; the message reaching the listener is the tip
        // HttpResultTipUtils derives from it.
        load(new LoginValidCheckDp("", "", "", "42"));
        assertEquals("799:login expired, please log in again", outcome[0]);
    }
}
