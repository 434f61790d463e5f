/*
 * Keeps a device-id result and hands it to the listener passed to init. The notified flag makes
 * delivery happen at most once over all init calls, and nothing is sent while result is still
 * null.
 */
package cn.m4399.analy;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 保存设备id查询结果，设置回调时若已有结果则通知一次
 */
public final class DeferredOaidCallback implements OaidInitializer {
    // id查询结果
    public DeviceIdInfo result;
    public IdResultListener callback;
    /**
     * Once set, it stays set: later init calls only replace the stored listener.
     */
    public final AtomicBoolean notified = new AtomicBoolean(false);

    @Override
    public final synchronized void init(final Context context, final IdResultListener callback) {
        this.callback = callback;
        if (null != this.result && null != callback) {
            if (notified.compareAndSet(false, true)) {
                this.callback.onResult(this.result);
            }
        }
    }
}
