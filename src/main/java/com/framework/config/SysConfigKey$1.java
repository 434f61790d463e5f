package com.framework.config;

import com.framework.swapper.ApplicationSwapper;

/**
 * 基本配置
 */
final class SysConfigKey$1 implements SysConfigKey.IOnGetDeaultValue {
    SysConfigKey$1() {
    }

    /**
     * Default comes from the startup config's default environment.
     */
    public Object onGet() {
        return ApplicationSwapper.getInstance().getStartupConfig().getDefaultEnv();
    }
}
