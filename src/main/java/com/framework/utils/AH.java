/*
 * Caches the process Application in a static field. On first use, and after the field is cleared,
 * getApplication reflectively calls ActivityThread.currentActivityThread and then that object's
 * getApplication.
 */
package com.framework.utils;

import android.app.Application;

/**
 * 通过反射 ActivityThread 获取 application
 */
@Deprecated
public class AH {
  private static Application application;

  @Deprecated
  public static Application getApplication() {
    if (application == null) {
      Object activityThread = RefInvoker.invoke("android.app.ActivityThread", "currentActivityThread", new Object[0]);
      application = (Application) RefInvoker.invoke(activityThread, "getApplication", new Object[0]);
    }
    return application;
  }

  /**
   * Passing null clears the cache, so the next getApplication repeats the reflective lookup.
   */
  public static void setApplication(Application app) {
    application = app;
  }
}
