package com.framework.swapper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.framework.manager.storage.StorageManager;
import com.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.BaseApplication;
import com.m4399.gamecenter.shell.app.ServerHostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationSwapperTest.ShellApp.class)
public class ApplicationSwapperTest {

    /** Registers itself and overrides as FastPlayShellApp does, with its parts that compile. */
    public static class ShellApp extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            ApplicationSwapper.getInstance().register(this);
        }

        @Override
        public IServerHostManager getServerHostManager() {
            return ServerHostManager.getInstance();
        }

        @Override
        public String getRootPath() {
            return "4399Game";
        }
    }

    @Test
    public void handsOutTheAppsObjectsAndStorageRoot() {
        assertSame(ServerHostManager.getInstance(), ApplicationSwapper.getInstance().getServerHostManager());
        assertSame(BaseApplication.getApplication().getStartupConfig(), ApplicationSwapper.getInstance().getStartupConfig());
        assertTrue(StorageManager.getAppPath().endsWith("/4399Game"));
    }
}
