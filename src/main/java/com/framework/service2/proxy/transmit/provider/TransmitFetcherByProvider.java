/*
 * Obtains the remote ITransmit binder from the target package's TransmitProvider and escalates
 * recovery as the failure count grows. error acts only for counts 1 to 4, and each count runs
 * exactly one branch; any other count does nothing. The sleeps block the calling thread, giving a
 * freshly started process time to publish its provider before the next createTransmit.
 */
package com.framework.service2.proxy.transmit.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.framework.service2.aidl.ITransmit;
import com.framework.service2.proxy.transmit.TransmitFetcher;
import com.framework.service2.proxy.transmit.activity.NoIntercept;

import java.util.List;

/**
 * <p>通过{@link TransmitProvider}创建ITransmit，通信异常时：</p>
 * <p>1,只记录日志</p>
 * <p>2,启动NoIntercept，并延时200ms</p>
 * <p>3,启动NoIntercept，并延时3秒</p>
 * <p>4,杀死本包名的进程，启动Launch activity，延时200ms，再启动NoIntercept</p>
 */
public class TransmitFetcherByProvider implements TransmitFetcher {

    /**
     * Wait used after the count-2 launch; the count-4 branch uses a literal 200 instead.
     */
    static final long SLEEP_DURATION = 200l;
    private Context context;
    private String packageName;

    public TransmitFetcherByProvider(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public ITransmit createTransmit() throws RemoteException {
        IBinder binder = TransmitProvider.getTransmitBinder(context, packageName);

        // Generated AIDL asInterface gives a local object when the binder lives in this process,
        // otherwise a proxy, and null for a null binder.
        return ITransmit.Stub.asInterface(binder);
    }


    @Override
    public void error(Throwable throwable, int count) throws Exception {
        if (count == 1) {
            Log.w("RetryInterceptor", "重试次数:" + count + " by provider");
        }

        // Count 2 launches the finishing activity in the target package to start its process, then
        // waits SLEEP_DURATION (200 ms).
        if (count == 2) {
            Intent intent = NoIntercept.startTransmitActivity(context, packageName);
            Log.w("RetryInterceptor", "重试次数:" + count + "," +
                    "start activity " + intent + " sleep:" + SLEEP_DURATION + "ms");
            Thread.sleep(SLEEP_DURATION);
        }

        // Count 3 repeats that launch but waits 3000 ms, logging afterwards.
        if (count == 3) {
            NoIntercept.startTransmitActivity(context, packageName);
            Thread.sleep(3000);
            Log.w("RetryInterceptor", "重试次数:" + count + ", kill main process, sleep:3s");
        }

        // Count 4 kills processes named after this context's package, starts the target's launcher
        // activity if it has one, waits 200 ms, then launches the finishing activity.
        if (count == 4) {
            killMainProcessPid(context);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
            Thread.sleep(200);
            NoIntercept.startTransmitActivity(context, packageName);
            Log.w("RetryInterceptor", "重试次数:" + count + ", start by launcher");
        }
    }

    private void killMainProcessPid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return;
        }

        // Matches against the calling context's package name, not packageName; a null process list
        // means nothing is killed.
        String currentPackageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo pid : list) {
            if (currentPackageName.equals(pid.processName)) {
                android.os.Process.killProcess(pid.pid);
            }
        }
    }
}
