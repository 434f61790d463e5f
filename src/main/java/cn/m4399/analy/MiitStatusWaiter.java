/*
 * Runs a task once the identifier helper reaches a final state, or after 5 seconds, whichever
 * comes first. The observer and the delayed timeout share one ObserverRemovalTask. That task
 * unregisters the observer and runs the work only once.
 */
package cn.m4399.analy;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * MiitHelper状态通知
 */
public abstract class MiitStatusWaiter {
    public static void onStatusChanged(Runnable observer, Observable observable, Object arg) {
        InitState status = (InitState) arg;
        if (AnalyticsGlobals.isDebugMode()) { // 如果当前为调试模式
            Logger.log(Log.DEBUG, "观察到MiitHelperStatus改变:%s", new Object[]{status.toString()});
        }

        // NOT_INITIALIZE, INITIALIZED and INITIALIZE_FAILED count as final; any other state keeps
        // waiting.
        if (status == InitState.NOT_INITIALIZE || status == InitState.INITIALIZED || status == InitState.INITIALIZE_FAILED) { // 只有当最终状态的时候，才会回调
            observer.run();
        }
    }

    public static void runWhenReady(Runnable readyForFetch) { // 等待MiitHelper状态变为终态，最多等待5秒
        AtomicReference observerRef = new AtomicReference();
        Runnable removalTask = new ObserverRemovalTask(observerRef, readyForFetch);
        Observer observer = (observable, arg) -> {
            MiitStatusWaiter.onStatusChanged(removalTask, observable, arg);
        };
        // The reference is filled after the task is built, so the task can later remove the
        // observer that wraps it.
        observerRef.set(observer);
        IdentifierManager.stateHolder.addObserver(observer);
        AnalyHandler.workHandler.postDelayed(removalTask, 5000L); // 5秒后无论状态如何都执行
    }

}
