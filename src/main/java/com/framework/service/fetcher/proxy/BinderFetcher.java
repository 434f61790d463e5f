/*
 * Connects to a bound Android service and returns its interface by calling the stub class's static
 * asInterface on the received IBinder. getProxy returns the cached interface or calls getBinder,
 * which binds synchronously. waitForConnect then runs any pending connection callbacks from the
 * main looper and waits up to 4 s for onServiceConnected to signal. The binder, the alive flag and
 * the interface are shared between the caller's thread and the connection callback, and unbind
 * clears all three so the next getProxy reconnects.
 */
package com.framework.service.fetcher.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import com.framework.utils.RefInvoker;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Deprecated
public class BinderFetcher<T> implements ProxyFetcher<T> {


    /**
     * Volatile because it is written on the connection callback thread and read by the thread
     * waiting in getBinder.
     */
    volatile IBinder remoteBinder;
    volatile boolean isAlive;
    ServiceConnection conn = null;
    Context context;
    Intent intent;
    Class binderStubClass;
    Method asInterfaceMethod;
    ExecutorService asyncServiceConnectES;
    Lock binderLock;
    /**
     * Signalled by onServiceConnected and awaited in waitForConnect; both sides hold binderLock.
     */
    Condition connectRemote;
    HandlerThread serviceConnectThread;
    /**
     * Cached result of getProxy; null means the next call binds again.
     */
    volatile T remoteInterface;


    public BinderFetcher(Context context, Intent intent, Class binderStubClass) {
        this.context = context;
        this.intent = intent;
        this.binderStubClass = binderStubClass;
        binderLock = new ReentrantLock();
        connectRemote = binderLock.newCondition();
        asyncServiceConnectES = Executors.newFixedThreadPool(1);
    }

    private IBinder getBinder() {
        if(isRemoteAlive()){
            Log.i("gamecenter","binder is alive, return remote:"+remoteBinder);
            return remoteBinder;
        }
        // 绑定远程service
        bindService(context,true);
        // The timeout is in milliseconds. waitForConnect swallows timeouts and errors, so the null
        // check below is what reports a failed bind.
        waitForConnect(4000);
        Log.i("gamecenter","after sync bindService remote: "+remoteBinder);
        if(remoteBinder == null){
            throw new IllegalStateException("Bind service error, can not get binder stub from remote service.");
        }
        return remoteBinder;
    }


    private boolean isRemoteAlive() {
        // isBinderAlive catches a dead remote process that the flag alone would miss.
        return isAlive && remoteBinder != null && remoteBinder.isBinderAlive();
    }


    public void bindService(Context context, boolean sync) {
        Log.i("gamecenter", "start bind service , sync:" + sync + ", intent:" + intent+" , type:"+intent.getType());
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder remote) {
                Log.i("gamecenter", "onServiceConnected success threadName:" + Thread
                        .currentThread().getName() + ", remote:" + remote+", type:"+intent.getType());
                remoteBinder = remote;
                isAlive = true;
                notifyConnected();
                asyncServiceConnectES.shutdownNow();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("gamecenter", "remote service onServiceDisconnected, set isAlive false , conn: " + this+", type:"+intent.getType());
                // Clears cached state, then rebinds asynchronously; the next getProxy either finds
                // the new binder or binds synchronously itself.
                unbind();
                //远程服务被断开，再次尝试连接
                bindService(context,false);
            }
        };
        Log.i("gamecenter", "call bindService ");
        if (sync) {
            // Here the callback runs on this executor's thread rather than the main thread, so a
            // main-thread caller blocked in waitForConnect can still be woken.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //android 10 及以上通过独立的 Executor 接收连接回调
                context.bindService(intent, Context.BIND_AUTO_CREATE,
                        new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
                                new LinkedBlockingQueue<Runnable>()), conn);
            } else {
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                // Without the executor overload, the registered dispatcher is changed afterwards
                // so it delivers the callback off the main looper.
                hookForSyncBindService(context, conn);
            }
        } else {
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    private void notifyConnected() {
        try {
            binderLock.lock();
            // Condition requires binderLock to be held while signalling.
            connectRemote.signalAll();
        }finally {
            binderLock.unlock();
        }
        
    }


    private void waitForConnect(long timeout) {
        try {
            Looper looper = Looper.getMainLooper();
            MessageQueue mQueue = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mQueue = looper.getQueue();
            } else {
                mQueue = (MessageQueue) RefInvoker.getFieldValue(looper, "mQueue");
            }
            Log.i("gamecenter", "call Message from Lopper.mMessages");
            // 直接执行主线程消息队列中待处理的连接回调
            Message head = (Message) RefInvoker.getFieldValue(mQueue, "mMessages");
            while (head != null) {
                Runnable callback = head.getCallback();
                if (callback != null && callback.toString().contains("RunConnection")) {
                    callback.run();
                    Log.i("gamecenter", "call callback from " + head);
                }
                Message next = (Message) RefInvoker.getFieldValue(head,"next");
                // A message linked to itself ends the walk instead of looping forever.
                if(next == head){
                    head = null;
                }else{
                    head = next;
                }
            }
            binderLock.lock();
            try{
                // Checked under the lock, so a signal sent after this check cannot be missed.
                if(!isRemoteAlive()){
                    Log.i("gamecenter","start lock and wait");
                    connectRemote.await(timeout, TimeUnit.MILLISECONDS);
                }
            }finally {
                binderLock.unlock();
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hookForSyncBindService(Context context, ServiceConnection serviceConnection) {
        try {
            Log.i("gamecenter", "start hookForSyncBindService");
            if (serviceConnectThread != null) {
                serviceConnectThread.quit();
            }
            serviceConnectThread = new HandlerThread("ServiceConnected");
            serviceConnectThread.start();
            Context outerContext = context;
            // Unwraps ContextWrapper layers to reach the base context that holds mPackageInfo.
            while (outerContext instanceof ContextWrapper) {
                outerContext = ((ContextWrapper) outerContext).getBaseContext();
            }
            Object mPackageInfo = RefInvoker.getFieldValue(outerContext, "mPackageInfo");
            Map mServices = (Map) RefInvoker.getFieldValue(mPackageInfo, "mServices");
            // 从mService字段中获取context相关的ServiceConnection对象
            Map mServiceConnection = (Map) mServices.get(context);
            // With mActivityThread null, the framework's dispatcher runs the connection callback
            // directly instead of posting it to the main thread.
            Object serviceDispatcher = null;
            if (mServiceConnection != null) {
                serviceDispatcher = mServiceConnection.get(serviceConnection);
                // 置空mActivityThread字段
                RefInvoker.setFieldValue(serviceDispatcher, "mActivityThread", null);
            } else {
                Collection values = mServices.values();
                Map[] array = (Map[]) values.toArray(new
                        Map[0]);
                for (Map map : array) {
                    serviceDispatcher = map.get(serviceConnection);
                    if (serviceDispatcher != null) {
                        // 置空mActivityThread字段
                        RefInvoker.setFieldValue(serviceDispatcher, "mActivityThread", null);
                    }
                }
            }
            Log.i("gamecenter", "start hookForSyncBindService finish, result ");
        } catch (Exception e) {
            // Failures are only logged, so binding still proceeds and the wait in getBinder
            // decides the outcome.
            Log.e("BinderFetcher", "hookForSyncBindService error", e);
        }
    }


    private void unbind() {
        Log.w("gamecenter", "unbindService conn:" + conn + ", remote:" + remoteBinder);
        // State is cleared first so the next getProxy binds again rather than returning the old
        // interface.
        isAlive = false;
        remoteBinder = null;
        remoteInterface = null;
        if (conn != null) {
            try {
                // unbindService throws for a connection that is not registered; that exception is
                // ignored.
                context.unbindService(conn);
            } catch (Exception e) {
            }
        }
    }

    T asInterface(IBinder obj) {
        try {
            if (asInterfaceMethod == null) {
                // Relies on the stub class having a public static asInterface(IBinder); the
                // receiver is null because the method is static.
                asInterfaceMethod = binderStubClass
                        .getMethod("asInterface", IBinder.class);
            }
            return (T) asInterfaceMethod.invoke(null, new Object[]{obj});
        } catch (Exception e) {
            throw new IllegalStateException(
                    "call asInterface error " + obj, e);
        }
    }

    @Override
    public T getProxy() {
        if(remoteInterface != null)
            return remoteInterface;
        // Binds if needed; getBinder throws IllegalStateException when no binder arrives in time.
        remoteInterface = asInterface(this.getBinder());
        return remoteInterface;
    }

    @Override
    public void error(Throwable e) {
        // Any reported failure drops the binding and the cached interface, so the next getProxy
        // reconnects.
        unbind();
    }

    @Override
    public String toString(){
        return "BinderFetcher{" +
                "context=" + context +
                ", intent=" + intent +
                ", binderStubClass=" + binderStubClass +
                ", type=" + intent.getType()+
                '}';
    }
}
