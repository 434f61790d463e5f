/*
 * Runs queued show tasks one at a time on a single worker thread that may exit when idle. The
 * queue holds up to 1000 tasks. High-priority tasks go to its head, and once it is full the
 * submitting thread runs the task itself.
 */
package com.dialog;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShowQueuePool extends ThreadPoolExecutor {
    private static ShowQueuePool mInstance;

    private ShowQueuePool() {
        super(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1000) {

            public boolean offer(Runnable runnable) {
                // Every submitted runnable is cast to ShowQueueTask, so any other Runnable type
                // throws here.
                ShowQueueTask task = (ShowQueueTask) runnable;
                if (task == null)
                    return super.offer(runnable);
                // high priority tasks jump to the head of the queue
                if(Priority.High == task.getShowQueue().getPriority()){
                    return super.offerFirst(runnable);
                }
                return super.offer(runnable);
            }
        }, new CallerRunsPolicy());
        allowCoreThreadTimeOut(true);
    }

    public static ShowQueuePool getInstance(){
        synchronized (ShowQueuePool.class){
            if(mInstance == null)
                mInstance = new ShowQueuePool();
            return mInstance;
        }
    }


}
