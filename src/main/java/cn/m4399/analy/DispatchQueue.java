/*
 * Shares one blocking queue and one HttpStack among RequestDispatcher threads. restartWorkers
 * flags and interrupts any dispatchers in the array, then starts a fresh one in each slot. The
 * array is created with length zero, so both loops in restartWorkers run no iterations.
 */
package cn.m4399.analy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 请求分发队列，把请求交给工作线程处理
 */
public final class DispatchQueue {
    public final BlockingQueue queue;
    public final HttpStack delivery;
    public final RequestDispatcher[] dispatchers;

    public DispatchQueue() {
        this.queue = new LinkedBlockingDeque();
        this.delivery = new HttpStack();
        this.dispatchers = new RequestDispatcher[0];//工作线程数为0

    }

    //重启工作线程
    public final void restartWorkers() {
        RequestDispatcher[] oldDispatchers = this.dispatchers;
        int count = oldDispatchers.length;

        int i;
        RequestDispatcher dispatcher;
        //停止旧的工作线程
        for (i = 0; i < count; ++i) {
            dispatcher = oldDispatchers[i];
            if (null != dispatcher) {
                dispatcher.quit = true;
                dispatcher.interrupt();
            }
        }

        for (i = 0; i < this.dispatchers.length; ++i) {
            dispatcher = new RequestDispatcher(this.queue, this.delivery);
            this.dispatchers[i] = dispatcher;
            dispatcher.start();//开始工作线程的生命周期
        }
    }
}
