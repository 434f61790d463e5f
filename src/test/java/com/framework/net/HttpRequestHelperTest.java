/*
 * Runs the login check through ApiServer to show how failed requests are retried on one host and
 * when the API host moves to its backup. Two more tests check parts directly: ExceptionInterceptor
 * answering a failed tagged call with a handler's text, and the seven-argument doRequest of
 * BaseHttpRequestHelper. setUp starts the server for every test, and tearDown stops it and resets
 * the API host so a switch in one test does not carry over. Results come back in the outcome
 * field.
 */
package com.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.framework.net.okhttp3.ExceptionInterceptor;
import com.framework.net.okhttp3.RequestTag;
import com.m4399.gamecenter.fastplay.common.antiaddiction.LoginValidCheckDp;
import com.m4399.gamecenter.shell.app.NetApp;
import com.m4399.gamecenter.shell.app.ServerHostManager;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

/** Retry and host switch, through the app's login check against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {
    @Rule
    public final NetApp app = new NetApp();

    private static final String PRIMARY = "account.primary.example";
    private static final String BACKUP = "account.backup.example";
    /**
     * Last callback result: "ok" on success or the failure code as an Integer; null means nothing
     * yet, which load waits on.
     */
    private final Object[] outcome = new Object[1];

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
        // Needed because failedHostSwitchesToStandbyOnce leaves the backup as the active host.
        ServerHostManager.getInstance().resetApiServerHost();
    }

    private LoginValidCheckDp load() throws Exception {
        LoginValidCheckDp dp = new LoginValidCheckDp("adult-token", "", "", "1001");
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
                outcome[0] = code;
            }
        });
        // Blocks until one of the callbacks has set outcome.
        NetApp.await(() -> outcome[0] != null);
        return dp;
    }

    /**
     * Counts the requests ApiServer received for one host, by exact host match.
     */
    private static int count(String host) {
        int n = 0;
        for (ApiServer.Received r : ApiServer.received()) {
            n += r.host.equals(host) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void retriesTheSameHostAsTheTagSays() throws Exception {
        // Two failures, then success: three requests to the primary and none to the backup show
        // the call stays on its host while retries remain.
        ApiServer.outage(PRIMARY, 2);
        load();
        assertEquals("ok", outcome[0]);
        assertEquals(3, count(PRIMARY));
        assertEquals(0, count(BACKUP));
    }

    @Test
    public void failedHostSwitchesToStandbyOnce() throws Exception {
        // Three failures on the primary move the call to the backup, which answers on its first
        // request.
        ApiServer.outage(PRIMARY, 3);
        LoginValidCheckDp dp = load();
        assertEquals("ok", outcome[0]);
        assertTrue(dp.getApiUrl().startsWith("https://" + BACKUP + "/"));
        assertEquals(1, count(BACKUP));

        // Second round from the primary with both hosts failing three times: with the first
        // round's single backup request, four in all means three more here, and the call ends with
        // the backup's 503 rather than switching again.
        ServerHostManager.getInstance().resetApiServerHost();
        outcome[0] = null;
        ApiServer.outage(PRIMARY, 3);
        ApiServer.outage(BACKUP, 3);
        load();
        assertEquals(503, outcome[0]);
        assertEquals(4, count(BACKUP));
    }

    /** A handler's text stands in for a tagged request that fails. */
    @Test
    public void exceptionHandlerTextStandsInForAFailedCall() throws Exception {
        RequestTag tag = new RequestTag();
        // The handler maps any exception to the text "offline".
        tag.setExceptionHandlers(Collections.singletonList(e -> "offline"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ExceptionInterceptor()).build();
        Response response = client.newCall(
                new Request.Builder().url("https://nowhere.invalid/").tag(RequestTag.class, tag).build()).execute();
        assertEquals(100, response.code());
        assertEquals("offline", response.body().string());
    }

    /** The 7-argument doRequest hands its retry count to the request's tag. */
    @Test
    public void plainDoRequestKeepsItsRetryCount() throws Exception {
        // One failure with a retry count of 2 as the last argument: the second request succeeds,
        // so 200 reaches onSuccess.
        ApiServer.outage(PRIMARY, 1);
        new BaseHttpRequestHelper() {
            @Override
            protected void initHttpClient() {
            }

            void send() {
                doRequest(1, "https://" + PRIMARY + "/box/android/v6.0/log-check.html", null, new ICallBack() {
                    public void onProgress(long currentSize, long totalSize) {
                    }

                    public boolean onPreResponse(int statusCode, Map<String, String> headers, long contentLength) {
                        return true;
                    }

                    public void onSuccess(int statusCode, Map<String, String> headers, String response) {
                        outcome[0] = statusCode;
                    }

                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable) {
                        outcome[0] = statusCode;
                    }

                    public void onFinish() {
                    }
                }, null, false, 2);
            }
        }.send();
        // Read right after send with no wait, so this relies on doRequest calling back before it
        // returns.
        assertEquals(200, outcome[0]);
    }
}
