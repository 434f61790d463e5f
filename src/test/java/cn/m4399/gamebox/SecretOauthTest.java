/*
 * Runs SecretOauth's auth and repeal against a local OAuth server holding one account: refresh
 * token rt, uid 42, nick user42. The app's own data directory serves as the game's. After auth,
 * the test reads back the "device" preferences and two serialized user models under shared_prefs,
 * one for each UserModel class. Repeal must then leave the stored state empty.
 */
package cn.m4399.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.m4399.gamebox.support.AlResult;
import cn.m4399.gamebox.support.persist.SdkSerialize;
import cn.m4399.single.basic.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;


import stubs.OAuthServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecretOauthTest {
    /**
     * A new server per test, stopped in tearDown, so no state carries over between tests.
     */
    private OAuthServer server;
    private Application app;
    private String dataDir;

    @Before
    public void setUp() throws Exception {
        server = new OAuthServer(new OAuthServer.Account("rt", "42", "user42"));
        app = RuntimeEnvironment.getApplication();
        // The "game" is this app itself, so Android's own preferences read what was written.
        dataDir = app.getDataDir().getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * doAuth reports through a callback. The loop polls up to 200 times, sleeping 50 ms and
     * draining the main looper each time, about 10 s in all, and returns null if nothing arrived.
     */
    private AlResult<Void> auth(String refreshToken) throws InterruptedException {
        AtomicReference<AlResult<Void>> result = new AtomicReference<>();
        SecretOauth.doAuth(app, new SecretOauth.Config("gameKey", dataDir, "udid"),
                new SecretOauth.User(refreshToken, "42"), result::set);
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void syncsTheAccountIntoTheGameStoresAndClearsIt() throws Exception {
        AlResult<Void> result = auth("rt");
        assertTrue(result.message(), result.success());
        assertEquals(SecretOauth.SUCCESS, result.code());

        SharedPreferences device = app.getSharedPreferences("device", 0);
        // With refresh token rt, the state written is state-rt and the access token read below is
        // token-rt.
        assertEquals("state-rt", device.getString("state", null));
        assertEquals("42", device.getString("UID", null));
        assertEquals("user42", device.getString("NICK", null));
        String prefDir = dataDir + "/shared_prefs";
        assertEquals("token-rt", SdkSerialize.deserialize(prefDir, "operate_pref",
                cn.m4399.operate.provider.UserModel.class).accessToken);
        assertEquals("42", SdkSerialize.deserialize(prefDir, "cn_m4399_single", UserModel.class).uid);

        // Repeal reports SUCCESS and must blank the state in the cn_m4399_single store.
        assertEquals(SecretOauth.SUCCESS, SecretOauth.doRepeal(app, dataDir));
        assertEquals("", SdkSerialize.deserialize(prefDir, "cn_m4399_single", UserModel.class).state);
    }
}
