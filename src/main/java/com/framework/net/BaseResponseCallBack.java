/*
 * Captures the creating thread's Looper so that work can be posted back to that thread.
 */
package com.framework.net;

import android.os.Handler;
import android.os.Looper;

abstract class BaseResponseCallBack implements ICallBack {
    private Handler mResponseHandler;

    BaseResponseCallBack() {
        Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            mResponseHandler = new Handler(myLooper);
        }
    }

    /**
     * Runs inline when construction found no Looper or the caller is already on it.
     */
    void postRunable(Runnable r) {
        if (mResponseHandler != null && Looper.myLooper() != mResponseHandler.getLooper()) {
            mResponseHandler.post(r);
        } else {
            r.run();
        }
    }
}
