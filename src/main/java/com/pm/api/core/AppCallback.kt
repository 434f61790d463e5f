package com.pm.api.core

import android.app.Activity
import android.app.Application

/**
 * What the engine calls while it starts a game in this process: around the game's Application
 * creation, and on each of its activities' onCreate. Every callback does nothing by default.
 */
interface AppCallback {

    fun beforeApplicationCreate(packageName: String, processName: String, application: Application) {}

    fun afterApplicationCreate(packageName: String, processName: String, application: Application) {}

    fun callActivityOnCreate(activity: Activity) {}
}
