/*
 * Static helpers that read an Activity's runtime class name and its title as a String, returning
 * an empty string when the title is null.
 */
package cn.m4399.analy;

import android.app.Activity;

public abstract class ActivityUtils {
    public static String getActivityName(Activity activity) {
        return activity.getClass().getName();
    }

    /**
     * @return 获取 Activity 标题
     */
    public static String getActivityTitle(Activity activity) {
        final CharSequence title = activity.getTitle();
        return null != title ? title.toString() : "";
    }
}
