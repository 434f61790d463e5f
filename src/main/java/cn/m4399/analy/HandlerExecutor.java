/*
 * Adapts an Android Handler to Executor, so each task runs later on the handler's looper thread in
 * the order posted.
 */
package cn.m4399.analy;

import android.os.Handler;

import java.util.concurrent.Executor;

//通过Handler执行任务
public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        this.handler.post(command);
    }
}
