/*
 * Checks that ApplicationSwapper hands back the shell app's own singletons, namely startup config,
 * server host manager, HTTP agent and stat event, as the very same instances, and that
 * StorageManager's app path ends in the app's storage folder.
 */
package com.framework.swapper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.framework.manager.storage.StorageManager;
import com.m4399.gamecenter.shell.app.GameCenterHttpAgent;
import com.m4399.gamecenter.shell.app.ServerHostManager;
import com.m4399.gamecenter.shell.app.StartupConfig;
import com.m4399.gamecenter.shell.app.StatEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// Own sandbox (instrumentedPackages): StorageManager reads the root once, in its static init.
@Config(instrumentedPackages = "com.framework.manager.storage")
public class ApplicationSwapperTest {

    @Test
    public void handsOutTheAppsObjectsAndStorageRoot() {
        ApplicationSwapper swapper = ApplicationSwapper.getInstance();
        // assertSame demands the identical instance, not a copy or an object the swapper built.
        assertSame(StartupConfig.INSTANCE, swapper.getStartupConfig());
        assertSame(ServerHostManager.getInstance(), swapper.getServerHostManager());
        assertSame(GameCenterHttpAgent.INSTANCE, swapper.getHttpAgent());
        assertSame(StatEvent.INSTANCE, swapper.getStatEvent());
        // Only the last path segment is checked, not the root in front of it.
        assertTrue(StorageManager.getAppPath().endsWith("/4399Game"));
    }
}
