/*
 * Shows one QueueShow and blocks the pool's worker thread meanwhile. run returns at once for
 * Normal priority. Otherwise it posts a message whose handler calls execShow, then waits on the
 * QueueShow's monitor until notified.
 */
package com.dialog;

import android.os.Handler;
import android.os.Message;

public class ShowQueueTask implements Runnable {

    final static String TAG = "ShowQueueTask";
    private final QueueShow mShowQueue;

    public ShowQueueTask(QueueShow showQueue) {
        this.mShowQueue = showQueue;
    }

    public QueueShow getShowQueue() {
        return mShowQueue;
    }


    private boolean isAllowShow = true;

    /**
     * Created with the constructing thread's looper, so the task must be built on a thread that
     * has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isAllowShow = mShowQueue.execShow();
            synchronized (mShowQueue) {
                if (mShowQueue.isShowing()||!isAllowShow) {
                    mShowQueue.notify();
                }
            }


        }
    };

    @Override
    public void run() {
        if (mShowQueue == null)
            return;
        if(mShowQueue.getPriority() == Priority.Normal){
            return;
        }
        mHandler.sendEmptyMessage(0);
        try {
            // block the queue thread until the shown item is dismissed
            synchronized (mShowQueue) {
                if (!mShowQueue.isShowing()&&isAllowShow) {
                    mShowQueue.wait();
                }
                if (mShowQueue.isShowing()) {
                    mShowQueue.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
