/*
 * Checks Config's defaults, and that values it sets reach the preference files a restarted app
 * would read. SysConfigKey values land in the default shared preferences under pref.* names,
 * ShellConfigKey's in the app_shell file. Config keeps the first application it gets, so this
 * class runs in its own instrumented sandbox.
 */
package com.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.m4399.gamecenter.shell.app.ShellConfigKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Own sandbox (instrumentedPackages): the config store keeps the first application it is given.
@org.robolectric.annotation.Config(instrumentedPackages = "com.framework.config")
public class ConfigTest {

    @Test
    public void valuesHaveDefaultsAndReachTheirFiles() {
        assertEquals("online", Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
        assertEquals(3, (int) Config.<Integer>getValue(SysConfigKey.HTTP_RETRY_COUNT_HOST));
        // UNIQUEID is non-empty on the first read, and the second read must give back the same
        // value.
        String uniqueId = Config.getValue(SysConfigKey.UNIQUEID);
        assertFalse(uniqueId.isEmpty());
        assertEquals(uniqueId, Config.getValue(SysConfigKey.UNIQUEID));

        Config.setValue(SysConfigKey.AUTH_USER_ID, "42");
        Config.setValue(ShellConfigKey.BOX_CONTEXT, "box");
        assertEquals("42", Config.getValue(SysConfigKey.AUTH_USER_ID));
        // The main looper runs for 500 ms before the files are read, and the writes are expected
        // to be stored by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // What a restarted app reads: the preference files themselves.
        Application app = RuntimeEnvironment.getApplication();
        // The files are read through Android's own preferences, not through Config, to see what is
        // actually stored.
        assertEquals("42", PreferenceManager.getDefaultSharedPreferences(app).getString("pref.auth.user.id", null));
        assertEquals(uniqueId, PreferenceManager.getDefaultSharedPreferences(app).getString("pref.device.uniqueid", null));
        assertEquals("box", app.getSharedPreferences("app_shell", 0).getString("boxContext", null));
    }
}
