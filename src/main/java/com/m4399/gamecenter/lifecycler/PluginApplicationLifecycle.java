package com.m4399.gamecenter.lifecycler;

import android.app.Application;

/**
 * 插件的 Application
 */
public interface PluginApplicationLifecycle extends ApplicationLifecycle {


    /**
     * Plugin-specific creation hook, added to the inherited application callbacks.
     */
    void onPluginCreate(Application application);
}
