package cn.m4399.analy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import cn.m4399.analy.api.AnalyticsMedia;
import cn.m4399.analy.api.AnalyticsOptions;
import cn.m4399.analy.api.MobileABTest;
import cn.m4399.analy.api.MobileAnalytics;
import cn.m4399.analy.api.MobileEvent;
import cn.m4399.analy.api.MobileExternalID;
import cn.m4399.analy.api.MobileProfile;
import cn.m4399.analy.api.MobileViewStat;
import cn.m4399.analy.stub.CollectorStandIn;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's jobs through its public API, as the app's Analya4399Shell calls it. The SDK keeps its
 * state per process, so it is initialised once; Robolectric clears the loopers' delayed tasks
 * (the SDK's periodic socket polling among them) after each test, so the upload jobs share the
 * first test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsSdkTest {
    private static CollectorStandIn collector;

    @Before
    public void initOnce() throws Exception {
        if (collector != null) return;
        collector = new CollectorStandIn(0);
        MobileAnalytics.preInitialize(RuntimeEnvironment.getApplication());
        new MobileAnalytics.Initializer()
                .withMedia(new AnalyticsMedia().withMediaId("m1").withChannelId("c1"))
                .withOptions(new AnalyticsOptions().withFlushSize(1).withFlushInterval(200)
                        .withCustomEventUrl("http://events.analytics.example:" + collector.port() + "/event/m1"))
                .initialize();
        MobileAnalytics.setVid("v1");
        MobileAnalytics.setState("{\"sid\":\"s1\"}");
    }

    /** Waits, letting the SDK's clock run, until the collector has an item named name under key. */
    private static JSONObject received(String key, String name) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (JSONObject e : collector.events) {
                if (name.equals(e.optString(key))) return e;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("collector never received " + name);
    }

    @Test
    public void a_eventsAreStoredUploadedAndRetried() throws Exception {
        assertTrue(MobileAnalytics.isInited());
        MobileAnalytics.put("level", 7);
        MobileEvent.maker("buy").property("price", 3L).commit();
        JSONObject event = received("event", "buy");
        assertEquals(3L, event.getJSONObject("properties").getLong("price"));
        assertEquals(7L, event.getJSONObject("properties").getLong("level"));
        assertEquals("v1", event.getJSONObject("userinfo").getString("vid"));
        assertEquals(Build.MODEL, event.getJSONObject("env").getString("$model"));

        MobileProfile.setMaker().property("nick", "n1").commit();
        assertEquals("n1", received("type", "profile_set").getJSONObject("properties").getString("nick"));

        Robolectric.buildActivity(Activity.class).setup();
        received("event", "$AppStart");
        MobileViewStat view = MobileViewStat.maker("home");
        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.end();
        assertTrue(received("event", "$ViewEnd").getJSONObject("properties").getLong("$duration") >= 2000);
        MobileExternalID.setSmid("sm1");
        assertEquals("sm1", received("event", "$ExternalID").getJSONObject("userinfo").getString("$smid"));

        // An upload that finds no collector is sent again once one is there.
        int port = collector.port();
        collector.stop();
        MobileEvent.maker("retried").commit();
        Thread.sleep(300);
        collector = new CollectorStandIn(port);
        received("event", "retried");
    }

    @Test
    public void abTestWithoutExperimentGivesTheDefault() {
        assertEquals("red", MobileABTest.fetchCacheABTest("color", "red"));
        AtomicReference<String> result = new AtomicReference<>();
        MobileABTest.fastFetchABTest("color", "blue", 100, result::set);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("blue", result.get());
    }

    @Test
    public void variantIsTakenOnlyForADefaultOfItsType() throws Exception {
        AbTestResponse response = new AbTestResponse();
        response.valueOfJsonObject(new JSONObject("{\"timeStamp\":1,\"abtestInfo\":[{\"exp\":\"e\","
                + "\"group\":\"g\",\"layer\":\"l\",\"variables\":[{\"name\":\"n\",\"value\":\"12\",\"type\":\"INTEGER\"}]}]}"));
        RouteTable table = RouteTable.fromResponse(response);
        LookupResult hit = AbTestController.Companion.matchVariant(table, "n", 0);
        assertEquals(12, hit.value);
        assertEquals("g", hit.meta.group.id);
        assertNull(AbTestController.Companion.matchVariant(table, "n", "text"));
    }

    @Test
    public void stateRoundTripsThroughItsEncryptedForm() {
        String state = MobileAnalytics.getState();
        assertTrue(state.startsWith("encrypted:"));
        MobileAnalytics.setState("{\"sid\":\"other\"}");
        MobileAnalytics.setState(state);
        assertEquals("s1", AnalyticsCore2.storage.getAppInfo().getSid());
    }
}
