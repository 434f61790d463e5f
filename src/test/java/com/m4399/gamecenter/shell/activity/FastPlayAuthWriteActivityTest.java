/*
 * Drives the shell's account-write activity with Robolectric against a local OAuth stub. Action 1
 * with a refresh token writes an account into a game's shared preferences, and action 2 with a
 * package list clears it. The account appears asynchronously, so a helper polls the serialized
 * user record in the game's data path while running the main looper. The second test plants a
 * Timber tree to capture log messages. It checks that an unknown refresh token is reported and
 * leaves the stored account as it was.
 */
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
import java.util.List;

import cn.m4399.gamebox.support.persist.SdkSerialize;
import cn.m4399.single.basic.UserModel;
import stubs.OAuthServer;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class FastPlayAuthWriteActivityTest {
    static final String GAME = "com.example.game";

    /**
     * Makes up to 200 rounds of 50 ms, about 10 s in all, each running pending main-looper work
     * before reading the record. A missing record or another state keeps it waiting, and running
     * out of rounds throws AssertionError.
     */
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

    /**
     * Only creates the activity, with action 1 and fixed package, game key, udid and uid extras;
     * callers check that it finishes itself during create.
     */
    private static Activity write(String refreshToken) {
        return Robolectric.buildActivity(FastPlayAuthWriteActivity.class, new Intent()
                .putExtra("action", 1).putExtra("pkg", GAME).putExtra("gameKey", "key")
                .putExtra("refreshToken", refreshToken).putExtra("udid", "udid-1").putExtra("uid", "42"))
                .create().get();
    }

    /**
     * Appends shared_prefs to the engine helper's data path for the game, the directory
     * SdkSerialize reads the record from.
     */
    private static String prefDir() throws Exception {
        return AppManagerHelper.Companion.getINSTANCE().generateAppDataPath(GAME).getCanonicalPath() + "/shared_prefs";
    }

    /** The box writes its player's account into a game's stores through the shell, and clears it. */
    @Test
    public void writesTheBoxAccountIntoTheGameAndClearsIt() throws Exception {
        // The stub holds one account for refresh token rt, and the finally block stops it even
        // when an assertion fails.
        OAuthServer server = new OAuthServer(new OAuthServer.Account("rt", "42", "user42"));
        try {
            Activity write = write("rt");
            assertTrue(write.isFinishing());
            // The write also stores the udid extra in the framework config.
            assertEquals("udid-1", Config.getValue(SysConfigKey.APP_UDID));
            String prefDir = prefDir();
            // Waits until the record carries state state-rt, then checks that its uid is 42.
            assertEquals("42", account(prefDir, "state-rt").uid);

            // Action 2 takes a string list of packages to clear, after which the record is awaited
            // again.
            Robolectric.buildActivity(FastPlayAuthWriteActivity.class, new Intent().putExtra("action", 2)
                    .putStringArrayListExtra("pkgs", new ArrayList<>(Collections.singletonList(GAME)))).create();
            account(prefDir, "");
        } finally {
            server.stop();
        }
    }

    /** A refresh token that the OAuth server never issued leaves the game's stores as they were. */
    @Test
    public void aRefusedTokenLeavesTheGameStoresAndIsReported() throws Exception {
        // Synchronized because the test thread scans the list while log calls may add to it from
        // other threads.
        List<String> warnings = Collections.synchronizedList(new ArrayList<>());
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                warnings.add(message);
            }
        };
        // Planted before any write and uprooted in finally, so later tests no longer collect into
        // this list.
        Timber.plant(tree);
        OAuthServer server = new OAuthServer(new OAuthServer.Account("rt", "42", "user42"));
        try {
            // A valid account is written first, giving the refused write something to leave
            // unchanged.
            write("rt");
            String prefDir = prefDir();
            account(prefDir, "state-rt");

            write("forged");
            // Waits up to about 10 s for the expected failure message, running the main looper so
            // posted work can log it.
            for (int i = 0; i < 200 && warnings.stream().noneMatch(m -> m.contains("自动授权失败")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(warnings.toString(), warnings.stream().anyMatch(m -> m.contains("自动授权失败")));
            // The record still has the state from the first write.
            assertEquals("state-rt", account(prefDir, "state-rt").state);
        } finally {
            server.stop();
            Timber.uproot(tree);
        }
    }
}
