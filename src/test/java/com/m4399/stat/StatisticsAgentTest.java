/*
 * Runs the statistics agent end to end against a local collector stub, after setUp sets the app
 * key, channel, udid and init flag. Each upload the collector receives is read back and grouped by
 * event name. The single test walks four phases in order, each building on state left by the one
 * before. Plain and feed events arrive, and a refused upload is cached and resent with a failure
 * count. An uncaught exception is then sent as an error report, and an online config fetched after
 * an upload filters later events.
 */
package com.m4399.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.m4399.stat.model.EventPolicy;
import com.m4399.stat.usecase.PolicyHandler;
import com.m4399.statagency.FeedActionBrowse;
import com.m4399.statagency.StatAgencyExt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StatCollector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsAgentTest {
    /**
     * Receives each upload body, and its reply status and online config are set by the test.
     */
    private StatCollector collector;
    private Context context;

    @Before
    public void setUp() throws Exception {
        collector = new StatCollector();
        context = RuntimeEnvironment.getApplication();
        StatisticsConfig.setAppKey(context, "com.m4399.gamecenter");
        StatisticsConfig.setChannel("test");
        StatisticsConfig.setUDID("udid1");
        StatisticsConfig.setInitComplete(true);
    }

    @After
    public void tearDown() {
        // Queued work is shut down before the collector stops, so pending uploads end before the
        // stub goes away.
        QueuedWork.shutdownAll();
        collector.stop();
    }

    /** The events of the n-th upload (once it has come) by name. */
    private Map<String, List<JSONObject>> upload(int n) throws Exception {
        // Waits up to about 10 s for the n-th upload; if it never comes, get(n - 1) throws.
        for (int i = 0; i < 200 && collector.uploads.size() < n; i++) {
            Thread.sleep(50);
        }
        Map<String, List<JSONObject>> events = new HashMap<>();
        // Each instant message holds its own events array, and events from all of them are merged
        // under their name with their kv objects.
        JSONArray msgs = collector.uploads.get(n - 1).getJSONArray("instant_msgs");
        for (int i = 0; i < msgs.length(); i++) {
            JSONArray list = msgs.getJSONObject(i).getJSONArray("events");
            for (int j = 0; j < list.length(); j++) {
                String name = list.getJSONObject(j).getString("name");
                events.computeIfAbsent(name, k -> new ArrayList<>()).add(list.getJSONObject(j).getJSONObject("kv"));
            }
        }
        return events;
    }

    @Test
    public void eventsReachTheCollectorFailedUploadsWaitAndTheOnlineConfigApplies() throws Exception {
        FeedActionBrowse browse = new FeedActionBrowse();
        // The same builder is sent twice, the second time with a null feed id, yet only one feed
        // event is expected.
        browse.feedId(7L).feedUid("fu").actUdid("au").time(123L);
        StatAgencyExt.onFeedBrowseEvent(context, browse);
        browse.feedId(null);
        StatAgencyExt.onFeedBrowseEvent(context, browse);
        StatisticsAgent.onEvent(context, "launch", null, true);

        Map<String, List<JSONObject>> events = upload(1);
        assertEquals(1, events.get("feed_action_to_udb").size());
        assertEquals("feed_click", events.get("feed_action_to_udb").get(0).getString("action"));
        assertEquals(7, events.get("feed_action_to_udb").get(0).getInt("feed_id"));
        assertTrue(events.containsKey("launch"));
        // The app key in the base block is the one set in setUp.
        assertEquals("com.m4399.gamecenter", collector.uploads.get(0).getJSONObject("base").getString("app_key"));

        // A refused upload stays in the local cache and goes with the next one.
        collector.uploadStatus = 500;
        HashMap<String, Object> kv = new HashMap<>();
        kv.put("n", 1);
        StatisticsAgent.onEvent(context, "first", kv, true);
        // Shutting queued work down here lets the refused upload finish while the collector still
        // answers 500.
        QueuedWork.shutdownAll();
        collector.uploadStatus = 200;
        StatisticsAgent.onEvent(context, "second", null, true);
        events = upload(2);
        assertEquals(1, events.get("first").get(0).getInt("n"));
        assertTrue(events.containsKey("second"));
        // The resent upload reports one failed attempt in client_stats.
        assertEquals(1, collector.uploads.get(1).getJSONObject("client_stats").getInt("failed"));

        // A crash is sent at once as an error report that carries its id.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The report arrives without any further event being logged, and its err_id is 32
        // characters long.
        JSONObject crash = upload(3).get("error_report").get(0);
        assertTrue(crash.getString("content").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals(32, crash.getString("err_id").length());

        // An upload answered with x-action fetches the online config: only its events are kept,
        // policy 0 sends each event at once, and gzip is turned on.
        collector.config = new JSONObject("{version:2,global:0,gzip:1,actions:{kept:{push:1},off:{push:0}}}");
        StatisticsAgent.onEvent(context, "kept", null, true);
        upload(4);
        // Waits up to about 10 s for policy version 2 to take effect before sending events under
        // it.
        for (int i = 0; i < 200 && policy().mVersion != 2; i++) {
            Thread.sleep(50);
        }
        // Sent after the config applies; the fifth upload holds only kept because off has push 0.
        StatisticsAgent.onEvent(context, "off", null, false);
        StatisticsAgent.onEvent(context, "kept", null, false);
        assertEquals(Collections.singleton("kept"), upload(5).keySet());
    }

    /**
     * Reads the current event policy from the policy handler for this context.
     */
    private EventPolicy policy() {
        return PolicyHandler.getPolicyHandler(context).getEventPolicy();
    }
}
