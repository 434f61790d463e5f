/*
 * Drives the analytics SDK through its public calls and a few internal ones, and checks what
 * reaches a local collector server: events and profiles with their merged properties, A/B test
 * variables, server-sent config, the debug-link dialog, sid issuing, TLS host checks and state
 * export. initOnce builds the server and the SDK on the first test only. On each later test it
 * puts the saved application back and posts the socket poller again. The tests share SDK state
 * through static fields, and name order puts a_ first. The await and received helpers poll while
 * advancing the paused main looper in small steps, so the SDK's posted work runs without waiting
 * on a real clock.
 */
package cn.m4399.analy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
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

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's jobs through its public API, as the app's Analya4399Shell calls it, against the
 * analytics servers' stand-in on the SDK's default hosts. The SDK keeps its state per process, so
 * it is initialised once, and every later test runs in the application it started in. Robolectric
 * drops the loopers' tasks after each test: each later test posts the SDK's socket poller again,
 * and the upload jobs, which rest on the SDK's other timers, share the first test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsSdkTest {
    /**
     * Static so the collector and the SDK outlive each test instance; a non-null server is how
     * initOnce knows initialisation already happened.
     */
    private static CollectorStandIn server;
    /**
     * The application the SDK was initialised with, kept so later tests can run in the same one.
     */
    private static Application process;

    /**
     * JUnit calls this before every test, but only the first call initialises. Each later call
     * restores the application and posts a new PeriodicTask for SocketConnector.pollAll on the IO
     * handler, because Robolectric dropped the previous one.
     */
    @Before
    public void initOnce() throws Exception {
        if (server != null) {
            RuntimeEnvironment.application = process;
            AnalyHandler.Companion.getIoHandler().post(
                    new PeriodicTask(new SocketConnector()::pollAll$shell, AnalyHandler.Companion.getIoHandler(), 10));
            return;
        }
        process = RuntimeEnvironment.getApplication();
        server = new CollectorStandIn();
        // Media m1 gets the values the config test reads back (limit 5, delayMillis 1000,
        // sessionInterval 60000, debug false) and "$Heartbeat" as its cancelled event.
        server.configure("m1", 5, 1000, 60000, false, false, "$Heartbeat");
        // Experiment e1 puts variable color, of type STRING, in group g1 with value green, which
        // the first A/B fetch expects.
        server.experiment("e1", "g1", "color", "STRING", "green");
        MobileAnalytics.preInitialize(process);
        // With flush size 1 and interval 200, the tests expect each committed event to reach the
        // collector soon after commit. A/B testing and debug mode are on, and the SDK's dialogs
        // take Activity contexts.
        new MobileAnalytics.Initializer()
                .withMedia(new AnalyticsMedia().withMediaId("m1").withChannelId("c1"))
                .withOptions(new AnalyticsOptions().withFlushSize(1).withFlushInterval(200).withABTest(true)
                        .withDebuggable(true).withDialogContextClass(Activity.class))
                .initialize();
        // This vid is what uploaded events carry as userinfo.vid in the first test.
        MobileAnalytics.setVid("v1");
    }

    /** Lets the SDK's clock run until done holds (at most 15 s). */
    private static void await(Callable<Boolean> done) throws Exception {
        // The deadline is taken once. Each round sleeps 20 ms of real time so background threads
        // can progress, then advances the main looper by 10 ms. After 15 s of wall time the
        // assertion fails the test.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits, letting the SDK's clock run, until the collector has an item named name under key. */
    private static JSONObject received(String key, String name) throws Exception {
        // At most 200 rounds of a 20 ms real sleep plus 50 ms of looper time: at least 4 s of wall
        // time and 10 s of SDK time before giving up.
        for (int i = 0; i < 200; i++) {
            // Every item received so far is scanned, so a match from earlier counts too, and the
            // first match is returned.
            for (JSONObject e : server.events) {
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
        // level is put once as a global property, and the buy event below must carry it next to
        // its own price.
        MobileAnalytics.put("level", 7);
        MobileEvent.maker("buy").property("price", 3L).commit();
        JSONObject event = received("event", "buy");
        assertEquals(3L, event.getJSONObject("properties").getLong("price"));
        assertEquals(7L, event.getJSONObject("properties").getLong("level"));
        assertEquals("v1", event.getJSONObject("userinfo").getString("vid"));
        // The env block reports the device model, so $model must equal Robolectric's Build.MODEL.
        assertEquals(Build.MODEL, event.getJSONObject("env").getString("$model"));

        // Profile updates arrive as items whose type is profile_set, not as named events.
        MobileProfile.setMaker().property("nick", "n1").commit();
        assertEquals("n1", received("type", "profile_set").getJSONObject("properties").getString("nick"));

        // Starting an Activity makes the SDK send $AppStart, which is awaited before the view stat
        // begins.
        Robolectric.buildActivity(Activity.class).setup();
        received("event", "$AppStart");
        MobileViewStat view = MobileViewStat.maker("home");
        view.start();
        // The main looper advances 2 s between start and end, so the reported $duration must be at
        // least 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.end();
        assertTrue(received("event", "$ViewEnd").getJSONObject("properties").getLong("$duration") >= 2000);
        // setSmid produces an $ExternalID event whose userinfo holds the new $smid.
        MobileExternalID.setSmid("sm1");
        assertEquals("sm1", received("event", "$ExternalID").getJSONObject("userinfo").getString("$smid"));

        // An upload that finds no collector is sent again once one is there.
        server.stop();
        // Committed while the server is down; the 300 ms real sleep gives the first upload time to
        // fail, and received then waits for the resend after the restart.
        MobileEvent.maker("retried").commit();
        Thread.sleep(300);
        server.start();
        received("event", "retried");
    }

    @Test
    public void abTestVariablesFollowTheServersExperiments() throws Exception {
        // The first fetch returns green, from group g1 of e1.
        assertEquals("green", fetchABTest("color", "red"));
        // A later fetch sends back the version the SDK holds; the server names the group it changed since.
        server.experiment("e1", "g1", "color", "STRING", "blue");
        // Once the server changes color to blue, a fresh fetch returns blue, and the cache read
        // right after it holds blue as well.
        assertEquals("blue", fetchABTest("color", "red"));
        assertEquals("blue", MobileABTest.fetchCacheABTest("color", "red"));
        // While m1 is refused, the fetch returns its default, red.
        assertEquals("red", refusedMedia(() -> fetchABTest("color", "red")));
    }

    /** Runs call while the server holds no settings for the media, so that it refuses the media's requests. */
    private static <T> T refusedMedia(Callable<T> call) throws Exception {
        // remove hands back m1's settings, so the finally block restores them even when call
        // throws; the tests after this one need m1 configured again.
        JSONObject settings = server.media.remove("m1");
        try {
            return call.call();
        } finally {
            server.media.put("m1", settings);
        }
    }

    /**
     * asyncFetchABTest delivers its value through the callback, passed 5000 as its timeout. The
     * AtomicReference carries the value across threads, and await loops until it is non-null, so a
     * null result ends in a timeout.
     */
    private static <T> T fetchABTest(String name, T defaultValue) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        MobileABTest.asyncFetchABTest(name, defaultValue, 5000, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void configComesFromTheServerForTheMedia() throws Exception {
        // The config arrives after initialisation, so the test waits until the 60000 session
        // interval has been applied.
        await(() -> AnalyticsGlobals.sdkConfig.sessionInterval == 60000);
        ConfigSnapshot config = AnalyticsGlobals.sdkConfig;
        assertEquals(5, config.limit);
        assertEquals(1000L, config.delayMillis);
        assertFalse(config.debug);
        // The cancelled events are kept as a JSON array string under config.cancelled_event.
        assertEquals("[\"$Heartbeat\"]", KeyValueStore.instance.getString("config.cancelled_event"));
        AtomicReference<Exception> refused = new AtomicReference<>();
        refusedMedia(() -> {
            // fetchConfig is called directly while m1 is refused, and the error handed to its
            // callback is kept.
            ProviderHolder.defaultProvider.getContextInitializer().config.fetchConfig((error, data) -> refused.set(error));
            await(() -> refused.get() != null);
            return null;
        });
        // The refusal comes back as an exception whose message is "code:0".
        assertEquals("code:0", refused.get().getMessage());
    }

    @Test
    public void debugLinkTurnsDebugModeOnForItsSessionOnly() throws Exception {
        // A session the server opened yields the success notice; an id it never opened yields the
        // failure notice.
        assertEquals("DEBUG 模式开启成功", openDebugLink(server.openDebugSession()));
        assertEquals("DEBUG 模式开启失败", openDebugLink("unopened"));
    }

    /** Opens the app's screen from a debug link and accepts the SDK's dialog; gives the SDK's notice of the outcome. */
    private static String openDebugLink(String session) throws Exception {
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("debug://analytics?sessionId=" + session))).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.analytics_debug_mode_track).performClick();
        // Earlier toasts are cleared, so a notice left by a previous test cannot end the wait.
        ShadowToast.reset();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sidIsIssuedOncePerDevice() throws Exception {
        DeviceUserInfo device = AnalyticsRuntime.storage.getAppInfo();
        // The sid is issued asynchronously, so the test waits until the device holds one.
        await(() -> !device.getSid().isEmpty());
        // The server records sids by distinct id, and the device must hold exactly the one issued
        // for it.
        assertEquals(server.sids.get(device.getDistinctId()), device.getSid());
        String sid = device.getSid();
        SidManager sids = ProviderHolder.defaultProvider.getModuleInit().store;
        // Asking again when a sid is already held leaves it unchanged.
        sids.requestSid();
        assertEquals(sid, device.getSid());
        // A refused request throws, and the sid already held survives it.
        refusedMedia(() -> assertThrows(Exception.class, sids::requestSid));
        assertEquals(sid, device.getSid());
    }

    /** The collector's certificate doesn't name its test host, so https under that name is refused. */
    @Test
    public void tlsRefusesACertificateForAnotherHost() throws Exception {
        AtomicReference<HttpResponse> got = new AtomicReference<>();
        // The request to a host the certificate does not name fails before any HTTP status, and
        // the response reports -1.
        RequestQueue.Companion.getInstance().send(new RequestSpec(new URL("https://test.analytics-dev.example/event/m1")),
                JsonRequestBody.class, got::set);
        await(() -> got.get() != null);
        assertEquals(-1, got.get().getStatus().getStatusCode$shell());
    }

    @Test
    public void variantIsTakenOnlyForADefaultOfItsType() throws Exception {
        AbTestResponse response = new AbTestResponse();
        // One experiment e in group g and layer l, whose variable n has type INTEGER and the
        // string value "12".
        response.valueOfJsonObject(new JSONObject("{\"timeStamp\":1,\"abtestInfo\":[{\"exp\":\"e\","
                + "\"group\":\"g\",\"layer\":\"l\",\"variables\":[{\"name\":\"n\",\"value\":\"12\",\"type\":\"INTEGER\"}]}]}"));
        RouteTable table = RouteTable.fromResponse(response);
        // An int default matches the INTEGER variable, giving 12 and group g; a String default for
        // the same name finds nothing and gives null.
        LookupResult hit = AbTestController.Companion.matchVariant(table, "n", 0);
        assertEquals(12, hit.value);
        assertEquals("g", hit.meta.group.id);
        assertNull(AbTestController.Companion.matchVariant(table, "n", "text"));
    }

    @Test
    public void stateRoundTripsThroughItsEncryptedForm() {
        // Kept so the restored state can be compared against it.
        String sid = AnalyticsRuntime.storage.getAppInfo().getSid();
        String state = MobileAnalytics.getState();
        assertTrue(state.startsWith("encrypted:"));
        // Plain JSON naming sid "other" is set first. Restoring the saved encrypted state must
        // then bring the original sid back.
        MobileAnalytics.setState("{\"sid\":\"other\"}");
        MobileAnalytics.setState(state);
        assertEquals(sid, AnalyticsRuntime.storage.getAppInfo().getSid());
    }
}
