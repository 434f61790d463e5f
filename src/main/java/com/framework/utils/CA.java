/*
 * Tracks the foreground Activity using lifecycle callbacks that are registered with AH's
 * Application when the class loads. Each created activity gets a Record keyed by hashCode, holding
 * a weak reference and a running flag, in creation order. getActivity prefers the current activity
 * if its record is running, then the first running record, then the newest record. If no current
 * activity is known, it reads the activity list reflectively.
 */
package com.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 活动窗口计算
 *
 */
@Deprecated
public class CA {
  /**
   * Incremented on create and decremented on destroy. It decides when currentActivity may be
   * cleared.
   */
  static int activityCount;
  static Activity currentActivity;
  /**
   * Insertion-ordered, so iterating goes from oldest to newest created activity.
   */
  static LinkedHashMap<Integer, Record> activityRecords = new LinkedHashMap<Integer, Record>();

  public static void registerCallback(Application app) {
    if (app == null) {
      return;
    }
    callbacks.registerActivityLifecycleCallbacks(app);
  }

  public static Activity getActivity() {
    // No activity known yet: the cached Application is dropped and re-read, the callbacks are
    // registered with it, and the answer comes from the reflective lookup.
    if (currentActivity == null) {
      AH.setApplication(null);
      registerCallback(AH.getApplication());
      return getCurrentActivityFromAH();
    }

    Record record = activityRecords.get(currentActivity.hashCode());
    if (record != null && record.isRunning) {
      return currentActivity;
    }
    for (Record r : CA.activityRecords.values()) {
      if (r.isRunning) {
        return r.activityRef.get();
      }
    }

    // Reached only when no record is running. The current activity is replaced by the newest
    // record only if its own record is gone. The weak reference may already be cleared, giving
    // null.
    if (record == null && !activityRecords.isEmpty()) {
      Record[] array = activityRecords.values().toArray(new Record[0]);
      currentActivity = array[activityRecords.size() - 1].activityRef.get();
    }

    return currentActivity;
  }

  public static Activity getCurrentActivityFromAH() {
    // Reads the mActivities map reflectively and returns the first entry whose paused field is
    // false. Otherwise it returns the last entry iterated, or null when the map cannot be read.
    Object currentAt = RefInvoker.invoke("android.app.ActivityThread", "currentActivityThread", new Object[0]);

    @SuppressWarnings("unchecked")
    Map<Object, Object> map = (Map<Object, Object>) RefInvoker.getFieldValue(currentAt, "mActivities");

    if (map != null) {
      Iterator<Object> iterator = map.values().iterator();
      Object ac = null;
      while (iterator.hasNext()) {
        ac = iterator.next();
        Boolean paused = (Boolean) RefInvoker.getFieldValue(ac, "paused");
        if (paused != null && !paused.booleanValue()) {// 界面显示的Activity是onPause状态为false的; 后台是true
          return (Activity) RefInvoker.getFieldValue(ac, "activity");
        }
      }
      if (ac != null) {// 没有获取到, 则取最后一个.
        return (Activity) RefInvoker.getFieldValue(ac, "activity");
      }
    }

    return null;
  }

  public static void setActivity(Activity activity) {
    currentActivity = activity;
  }


  // 注册 activity 生命周期的回调
  static ActivityLifecycleCallbacksAdapter callbacks = new ActivityLifecycleCallbacksAdapter() {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      currentActivity = activity;
      activityRecords.put(activity.hashCode(), new Record(activity));
      activityCount = activityCount + 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
      Record r = activityRecords.get(activity.hashCode());
      if (r != null) {
        r.isRunning = true;
      }
      currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
      super.onActivityPaused(activity);
      Record r = activityRecords.get(activity.hashCode());
      if (r != null) {
        r.isRunning = false;
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
      super.onActivityStopped(activity);
      Record r = activityRecords.get(activity.hashCode());
      if (r != null) {
        r.isRunning = false;
      }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      activityCount = activityCount - 1;
      activityRecords.remove(activity.hashCode());
      // The current activity is cleared only when the destroyed one is current and no created
      // activities remain.
      if (activityCount <= 0 && currentActivity == activity) {
        currentActivity = null;
      }
    }
  };

  static {
    // Runs after the callbacks field above is initialised, because static initialisers run in
    // source order, so the callbacks object exists here.
    registerCallback(AH.getApplication());
  }

  /**
   * 只为触发 static 语句
   */
  public static void init() {}
  /**
   * 存储活动
   *
   */
  static class Record {
    /**
     * Set on resume and cleared on pause and stop.
     */
    boolean isRunning = false;
    /**
     * Weak, so a record does not keep a finished activity in memory.
     */
    WeakReference<Activity> activityRef;

    public Record(Activity activity) {
      activityRef = new WeakReference<Activity>(activity);
    }
  }

}
