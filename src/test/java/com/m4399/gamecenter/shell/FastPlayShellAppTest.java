package com.m4399.gamecenter.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.framework.swapper.ApplicationSwapper;
import com.m4399.gamecenter.GameBox;
import com.m4399.gamecenter.shell.app.StartupConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class FastPlayShellAppTest {

    private static void command(int cmd) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.m4399.gamecenter.shell.BroadcastReceiver.Cmd").putExtra("key_cmd", cmd));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Started from the manifest, the shell hands its policies to the framework and takes the box's commands. */
    @Test
    public void startsFromTheManifestAndObeysTheBox() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FastPlayShellApp);
        assertSame(StartupConfig.INSTANCE, ApplicationSwapper.getInstance().getStartupConfig());
        command(2);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The version command ends the shell only when the box was updated after the shell started. */
    @Test
    public void versionCommandKillsOnlyForANewerBox() {
        GameBox.install(2200);
        FastPlayShellApp.HOST_VERSION_CODE = 2200;
        command(1);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        FastPlayShellApp.HOST_VERSION_CODE = 2199;
        command(1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
