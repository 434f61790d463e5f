package com.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Activity state checks.
 */
public class ActivityStateUtils {

    /**
     * True for no context, or for an activity's context that is finishing or destroyed.
     */
    public static boolean isDestroy(Context context) {
        if (context == null) {
            return true;
        }
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                return false;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
