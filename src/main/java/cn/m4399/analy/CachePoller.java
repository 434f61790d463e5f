/*
 * Repeatedly looks up a variant for key and tag in the controller's current route table and
 * reschedules itself on the main handler every 2 ms. It stops when it delivers a match, when it
 * delivers the default after timeoutMs since construction, or when the request has already
 * completed.
 */
package cn.m4399.analy;

import android.os.SystemClock;

/**
 * 轮询AB配置，直到匹配到值或超时
 */
public final class CachePoller implements Runnable {
    public final AbTestController store;
    public final ABTestRequest listener;
    public final String key;
    public final Object tag;
    public final int timeoutMs;
    public final long startTime;

    public CachePoller(AbTestController store, ABTestRequest listener, String key, Object tag, int timeoutMs) {
        this.store = store;
        this.listener = listener;
        this.key = key;
        this.tag = tag;
        this.timeoutMs = timeoutMs;
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void run() {
        if (!this.listener.completed.get()) {//如果还没有回调过结果
            long pollForMs = SystemClock.elapsedRealtime() - this.startTime;//已轮询时长
            AbTestController controller = this.store;
            String lookupKey = this.key;//指定的key
            Object lookupTag = this.tag;//标签对象
            RouteTable config = controller.getRouteHolder().value;
            LookupResult result = AbTestController.Companion.matchVariant(config, lookupKey, lookupTag);//匹配配置当中的对象
            // The match is tried before the timeout check, so a value found exactly at the
            // deadline still beats the default.
            if (result != null) {//如果匹配到了配置
                this.listener.deliverResult(result);//返回结果
            } else if (pollForMs >= (long) this.timeoutMs) {//如果超过了时长
                this.listener.deliverDefault();//返回默认值
            } else {
                store.getMainHandler().postDelayed(this, 2L);//没有匹配到，也没有超时，则延迟2毫秒继续轮询
            }
        }
    }
}
