/*
 * Central HTTP request queue served by three NetworkDispatcher threads. The threads share one
 * blocking queue, one HttpRequestExecutor and one MainThreadDelivery. The constructor creates no
 * threads, so restartWorkers must run before queued requests are processed. It flags and
 * interrupts any dispatchers already in the slots, then fills every slot with a newly started
 * thread.
 */
package cn.m4399.analy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 该类为http请求队列，所有发送的请求统一管理和处理的地方
 * 请求放在阻塞队列当中，由工作线程不断取出并执行
 */
public final class WorkerRequestQueue {
    public final BlockingQueue queue; // 阻塞队列，用来存放所有的请求
    public final MainThreadDelivery delivery; // 响应分发
    public final HttpRequestExecutor network; // 网络请求执行器
    public final NetworkDispatcher[] dispatchers; // 请求分发，一个数组用来统一管理

    public WorkerRequestQueue() {
        this.queue = new LinkedBlockingDeque();
        this.delivery = new MainThreadDelivery();
        this.network = new HttpRequestExecutor();
        this.dispatchers = new NetworkDispatcher[3];
    }

    public final void restartWorkers() {
        NetworkDispatcher[] dispatchers = this.dispatchers;
        int count = dispatchers.length;

        int i;
        NetworkDispatcher dispatcher2;
        // 停止旧的工作线程
        for (i = 0; i < count; ++i) {
            dispatcher2 = dispatchers[i];
            if (null != dispatcher2) {
                // The old threads are not waited for; the new ones start right after this loop.
                dispatcher2.quit = true;
                dispatcher2.interrupt();
            }
        }

        for (i = 0; i < this.dispatchers.length; ++i) {
            dispatcher2 = new NetworkDispatcher(this.queue, this.network, this.delivery); // 新建网络请求分发器对象
            this.dispatchers[i] = dispatcher2; // 放入到数组对象当中
            dispatcher2.start(); // 开始请求
        }

    }

}
