package com.m4399.gamecenter.shell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.pm.api.AppManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import cn.m4399.gamebox.support.persist.SdkSerialize;
import cn.m4399.single.basic.UserModel;
import stubs.OAuthServer;

@RunWith(RobolectricTestRunner.class)
public class FastPlayAuthWriteActivityTest {
    static final String GAME = "com.example.game";

    private static UserModel account(String prefDir, String state) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            UserModel user = SdkSerialize.deserialize(prefDir, "cn_m4399_single", UserModel.class);
            if (user != null && state.equals(user.state)) {
                return user;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no account with state '" + state + "'");
    }

    /** The box writes its player's account into a game's stores through the shell, and clears it. */
    @Test
    public void writesTheBoxAccountIntoTheGameAndClearsIt() throws Exception {
        OAuthServer server = new OAuthServer();
        try {
            Activity write = Robolectric.buildActivity(FastPlayAuthWriteActivity.class, new Intent()
                    .putExtra("action", 1).putExtra("pkg", GAME).putExtra("gameKey", "key")
                    .putExtra("refreshToken", "rt").putExtra("udid", "udid-1").putExtra("uid", "42"))
                    .create().get();
            assertTrue(write.isFinishing());
            assertEquals("udid-1", Config.getValue(SysConfigKey.APP_UDID));
            String prefDir = AppManagerHelper.Companion.getINSTANCE().generateAppDataPath(GAME).getCanonicalPath() + "/shared_prefs";
            assertEquals("42", account(prefDir, "state-rt").uid);

            Robolectric.buildActivity(FastPlayAuthWriteActivity.class, new Intent().putExtra("action", 2)
                    .putStringArrayListExtra("pkgs", new ArrayList<>(Collections.singletonList(GAME)))).create();
            account(prefDir, "");
        } finally {
            server.stop();
        }
    }
}
