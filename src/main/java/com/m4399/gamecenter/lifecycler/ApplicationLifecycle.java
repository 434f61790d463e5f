package com.m4399.gamecenter.lifecycler;

import android.app.Application;

/**
 * Receives the application's start callbacks.
 */
public interface ApplicationLifecycle {

    void attachBaseContext(Application application);

    void onCreate(Application application);
}
