/*
 * Loads one page through a NetworkDataProvider subclass while ApiServer runs, and waits until the
 * parsed content is in and HttpCacheManager holds an entry for its URL. It then stops the server
 * and loads again with a new provider, which must report a failure yet end up with the same
 * content and HttpResponseDataKind.Cache as its data source. tearDown stops the server after each
 * test.
 */
package com.framework.manager.cache;

import static org.junit.Assert.assertEquals;

import com.framework.net.HttpResponseDataKind;
import com.framework.net.ILoadPageEventListener;
import com.framework.providers.NetworkDataProvider;
import com.framework.utils.JSONUtils;
import com.m4399.gamecenter.shell.app.NetApp;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCacheManagerTest {
    @Rule
    public final NetApp app = new NetApp();


    /** The age-tip page of the static host, by a provider that keeps the cache on. */
    static class AgeTip extends NetworkDataProvider {
        /**
         * Starts empty, so isEmpty holds until parseResponseData fills it.
         */
        String content = "";
        /**
         * Set only by the provider's own failure callback; the second load waits on it.
         */
        boolean failed;

        @Override
        protected int getHostType() {
            return 1;
        }

        @Override
        protected void buildRequestParams(String url, Map params) {
            params.put("id", 7);
            params.put("type", 2);
        }

        @Override
        protected void parseResponseData(JSONObject response) {
            content = JSONUtils.getString("description", response);
        }

        @Override
        protected void clearAllData() {
            content = "";
        }

        @Override
        public boolean isEmpty() {
            return content.isEmpty();
        }

        @Override
        public void loadData(ILoadPageEventListener listener) {
            // The listener passed in is ignored; the provider always uses its own, whose failure
            // handler sets failed, so the test reads the outcome from the fields.
            loadData("android/box/game/v1.0/ageLevel-noticeTpl.html", 1, new ILoadPageEventListener() {
                public void onBefore() {
                }

                public void onSuccess() {
                }

                public void onFailure(Throwable error, int code, String msg, int type, JSONObject result) {
                    failed = true;
                }
            });
        }
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void answerIsStoredAndServedWhenTheServerIsDown() throws Exception {
        ApiServer.start();
        AgeTip first = new AgeTip();
        first.loadData(null);
        // Waits for both the content and the cache entry, because the second load needs that entry
        // to exist before the server goes down.
        NetApp.await(() -> !first.content.isEmpty()
                && HttpCacheManager.getInstance().isHaveCache(first.getApiUrl()));
        ApiServer.stop();

        AgeTip second = new AgeTip();
        second.loadData(null);
        // With the server stopped the request fails, yet content is filled from the cache; both
        // must hold before the asserts.
        NetApp.await(() -> second.failed && !second.content.isEmpty());
        assertEquals(first.content, second.content);
        assertEquals(HttpResponseDataKind.Cache, second.getDataFrom());
    }
}
