package com.framework.swapper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.framework.manager.storage.StorageManager;
import com.framework.swapper.interfaces.IHttpUserAgent;
import com.framework.swapper.interfaces.IServerHostManager;
import com.framework.swapper.interfaces.IStartupConfig;
import com.framework.swapper.interfaces.IStatEvent;
import com.m4399.framework.BaseApplication;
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
@Config(application = ApplicationSwapperTest.ShellApp.class, instrumentedPackages = "com.framework.manager.storage")
public class ApplicationSwapperTest {

    /** Registers itself and overrides as FastPlayShellApp (not in the build yet) does. */
    public static class ShellApp extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            ApplicationSwapper.getInstance().register(this);
        }

        @Override
        public IStartupConfig getStartupConfig() {
            return StartupConfig.INSTANCE;
        }

        @Override
        public IServerHostManager getServerHostManager() {
            return ServerHostManager.getInstance();
        }

        @Override
        public IHttpUserAgent getHttpAgent() {
            return GameCenterHttpAgent.INSTANCE;
        }

        @Override
        public IStatEvent getStatEvent() {
            return StatEvent.INSTANCE;
        }

        @Override
        public String getRootPath() {
            return "4399Game";
        }
    }

    @Test
    public void handsOutTheAppsObjectsAndStorageRoot() {
        ApplicationSwapper swapper = ApplicationSwapper.getInstance();
        assertSame(StartupConfig.INSTANCE, swapper.getStartupConfig());
        assertSame(ServerHostManager.getInstance(), swapper.getServerHostManager());
        assertSame(GameCenterHttpAgent.INSTANCE, swapper.getHttpAgent());
        assertSame(StatEvent.INSTANCE, swapper.getStatEvent());
        assertTrue(StorageManager.getAppPath().endsWith("/4399Game"));
    }
}
