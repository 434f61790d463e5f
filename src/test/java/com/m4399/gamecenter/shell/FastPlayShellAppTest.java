package com.m4399.gamecenter.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
    private static final String ACTION = "com.m4399.gamecenter.shell.BroadcastReceiver.Cmd";

    private static void command(int cmd) {
        command(RuntimeEnvironment.getApplication(), cmd);
    }

    private static void command(Context sender, int cmd) {
        sender.sendBroadcast(new Intent(ACTION).putExtra("key_cmd", cmd));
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

    /** Only an app that holds the box's signature permission can command the shell. */
    @Test
    public void ignoresCommandsFromAnAppWithoutThePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // Robolectric registers the manifest's receiver first and without its android:permission,
        // which a device enforces: it is registered again as the device would guard it.
        BroadcastReceiver fromManifest = shadowOf(app).getRegisteredReceivers().get(0).broadcastReceiver;
        app.unregisterReceiver(fromManifest);
        app.registerReceiver(fromManifest, new IntentFilter(ACTION), "com.m4399.gamecenter.signature", null);
        command(app.createPackageContext(other.packageName, 0), 2);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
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
