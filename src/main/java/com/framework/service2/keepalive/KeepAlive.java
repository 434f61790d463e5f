/*
 * Runs one background thread per process that calls KeepAliveService through ServiceRegistry while
 * any activity in this process is resumed. After each round the sleep is multiplied by increment,
 * for example 10 s, 15 s, then 22.5 s. RetryInterceptor shortens it through updateInterval after
 * an IPC error on KeepAliveService.
 */
package com.framework.service2.keepalive;

import android.content.Context;
import android.util.Log;

import com.framework.service2.ServiceRegistry;
import com.framework.utils.RefInvoker;

import java.util.Map;

/**
 *  主进程保活定时器, 定时通知保活服务检测主进程状态
 *  主进程在前台运行, 保活服务才会收到通知
 *  两次调用时间间隔, 呈逐渐加长趋势
 */
public class KeepAlive implements Runnable {

    final static long DEFAULT_INTERVAL = 10000;
    public static boolean enable;
    static long interval = DEFAULT_INTERVAL;
    // 递增因子
    static double increment = 1.5;
    static Thread keepAliveThread;
    Context context;

    public KeepAlive(Context context) {
        this.context = context;
    }

    public static void startCheck(Context context) {

        // The thread field is never cleared, so later calls do nothing, even after the thread has
        // ended on an error.
        if (keepAliveThread != null) {
            return;
        }

        // 开关开启 && 包名包含.shell
        if (enable && (context.getPackageName().contains(".shell"))) {
            keepAliveThread = new Thread(new KeepAlive(context));
            keepAliveThread.start();
        }

    }

    @Override
    public void run() {
        try {
            // The loop ends only when a Throwable escapes, for instance from the keepAlive call.
            // It is logged, and keep-alive stops for the life of the process.
            while (true) {

                // 主进程前台运行, 保活服务才会收到通知
                if (isForeground()) {
                    ServiceRegistry.get(context, KeepAliveService.class).keepAlive();
                    Log.v("KeepAlive", "keep alive ");
                } else {
                    Log.v("KeepAlive", "isForeground:false ignore, sleep:" + interval + "ms");
                }

                try {
                    // An interrupted sleep is ignored, and the interval still grows afterwards.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                }

                // 调用间隔递增
                interval = (long) (interval * increment);

            }
        } catch (Throwable e) {
            Log.e("KeepAlive", "Keep Alive Error", e);
        }
    }

    /** 判断当前进程是否有未暂停的Activity **/
    private boolean isForeground() {
        boolean isForeground = false;
        // Reads ActivityThread state through reflection; if mActivities comes back null, the
        // process counts as not in the foreground.
        Object activityThread = RefInvoker.invoke("android.app.ActivityThread", "currentActivityThread", new Object[0]);
        // 获取源码中的HashMap<IBinder,ActivityClientRecord>引用,用以获取Activity运行状态
        Map mActivities = (Map) RefInvoker.getFieldValue(activityThread, "mActivities");
        if (mActivities != null) {
            for (Object activityRecord : mActivities.values()) {
                Boolean paused = (Boolean) RefInvoker.getFieldValue(activityRecord, "paused");
                // One record with paused false is enough; a null paused value counts as paused.
                if (paused != null && (!paused)) {
                    isForeground = true;
                    break;
                }
            }
        }
        return isForeground;
    }

    // 缩短调用间隔
    public static void updateInterval() {
        // For example, 22500 ms becomes 18000 and then stays fixed while increment is 1.0. Further
        // errors give 14400 and 11520, then 9216, which is raised to 10000 with growth back at
        // 1.5.
        interval = (long) (interval * 0.8);

        // 恢复递增因子
        increment = 1.0d;

        // 最小10秒间隔
        if (interval < DEFAULT_INTERVAL) {
            interval = DEFAULT_INTERVAL;
            // 重新开启递增调用间隔
            increment = 1.5d;
        }
    }
}
