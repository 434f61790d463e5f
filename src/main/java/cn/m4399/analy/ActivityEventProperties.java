/*
 * Adds the activity's class name and title to each window event. On the START phase it also adds
 * an ext object whose $is_first flag is true only for the first START seen in the process.
 */
package cn.m4399.analy;

import android.app.Activity;

import cn.m4399.analy.api.MobileEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 窗口事件标配的信息
 */
public final class ActivityEventProperties extends ViewTimer {
    /**
     * Static and shared by all instances, so it turns false after the first START of any activity.
     */
    public static boolean firstLaunch = true;
    public final String className;
    public final String title;

    public ActivityEventProperties(Activity activity) {
        this.className = ActivityUtils.getActivityName(activity);
        this.title = ActivityUtils.getActivityTitle(activity);
    }

    @Override
    public final void eventProperty(Phase phase, MobileEvent mobileEvent) {
        mobileEvent.property("$class", this.className).property("$title", this.title);

        // 窗口打开状态，标记是否为首次打开
        if (phase == Phase.START) {
            JSONObject ext = new JSONObject();
            try {
                ext.put("$is_first", firstLaunch);
            } catch (JSONException e) {
                Logger.logThrowable(e);
            }
            mobileEvent.property("ext", ext);

            // Cleared after being written, so the first START event carries true and every later
            // one carries false.
            if (firstLaunch) firstLaunch = false;
        }
    }
}
