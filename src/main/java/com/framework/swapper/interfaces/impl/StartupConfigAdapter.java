/*
 * Returns fixed values for each setting: empty strings for channel, version name and push keys, 0
 * for version code, 1 for release mode, "online" as environment, and false for every flag.
 */
package com.framework.swapper.interfaces.impl;

import com.framework.swapper.interfaces.IStartupConfig;

/**
 * Start-up settings in force until the app registers its own: a plain release build on "online".
 */
public class StartupConfigAdapter implements IStartupConfig {
    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public String getVersionName() {
        return "";
    }

    @Override
    public int getReleaseMode() {
        return 1;
    }

    @Override
    public String getDefaultEnv() {
        return "online";
    }

    @Override
    public String getPushKeysDescription() {
        return "";
    }

    @Override
    public boolean isOpenUmeng() {
        return false;
    }

    @Override
    public boolean isLeakCanary() {
        return false;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isWriteLog() {
        return false;
    }

    @Override
    public boolean isVerifyChannel() {
        return false;
    }

    @Override
    public boolean isShowLaunchGuide() {
        return false;
    }

    @Override
    public boolean isDingzhiChannel() {
        return false;
    }

    @Override
    public <T> T getExtraInfo(String key) {
        // Returns null for any key, whatever type T the caller expects. A Java caller that assigns
        // it to a primitive gets a NullPointerException on unboxing.
        return null;
    }
}
