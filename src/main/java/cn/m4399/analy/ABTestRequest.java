/*
 * Represents one pending AB value lookup whose listener is answered at most once, on the main
 * thread. Either deliverDefault or deliverResult wins the compareAndSet on completed, and the
 * loser does nothing. A late result after a timeout therefore cannot call the listener a second
 * time. Both paths log the outcome with the time elapsed since construction.
 */
package cn.m4399.analy;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.m4399.analy.spi.OnABTestReceiveListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 读取AB值的请求，结果只回调一次
 */
public final class ABTestRequest {
    /**
     * Tied to the main looper, so every listener callback runs on the UI thread, whichever thread
     * completes the request.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()); // 在主线程中
    public final OnABTestReceiveListener listener;
    public final AtomicBoolean completed = new AtomicBoolean(false); // 是否已回调结果
    public final Object defaultValue;
    public final String abKey;
    public final String scope;
    public final int flags;
    public final long startTime;

    public ABTestRequest(String scope, String abKey, Object defaultValue, int flags, OnABTestReceiveListener listener) {
        // Uses elapsedRealtime, so the logged duration is not affected by wall-clock changes.
        this.startTime = SystemClock.elapsedRealtime();
        this.scope = scope;
        this.abKey = abKey;
        this.defaultValue = defaultValue;
        this.flags = flags;
        this.listener = listener;
    }

    public final void deliverDefault() {
        AnalyticsGlobals.isDebugMode();

        // Only the first caller flips the flag, so a poller and any other completer can race
        // safely.
        if (this.completed.compareAndSet(false, true)) { // 还没有回调过结果
            this.handler.post(() -> {
                this.listener.onResult(ABTestRequest.this.defaultValue); // 返回默认值
            });
            ABTestLogger.INSTANCE.logGetRemote(this.scope, this.abKey, null, this.defaultValue, this.flags, SystemClock.elapsedRealtime() - this.startTime);
        }
    }

    public final void deliverResult(LookupResult result) {
        if (this.completed.compareAndSet(false, true)) {
            Object value = result.value; // 获取返回值
            this.handler.post(() -> {
                this.listener.onResult(value); // 在主线程中回调监听对象
            });
            // Only real results are recorded as variables, with the group id of the matched
            // variant; a default value is never recorded.
            AbTestManager.INSTANCE.addVariable(this.abKey, value, result.meta.group.id); // 记录获取到的变量
            ABTestLogger.INSTANCE.logGetRemote(this.scope, this.abKey, value, this.defaultValue, this.flags, SystemClock.elapsedRealtime() - this.startTime);
        }
    }

}
