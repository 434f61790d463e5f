/*
 * True only when external storage reports the mounted state, which means readable and writable.
 */
package com.framework.utils;

import android.os.Environment;

/**
 * External storage state.
 */
public class SDCardUtils {

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
