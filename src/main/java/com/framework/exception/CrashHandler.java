/*
 * Installs a process-wide uncaught-exception handler. Each crash is first offered to registered
 * ExceptionHandler objects in ascending priority, then written to a crash log, checked against a
 * CrashTimeRecorder for startup crashes, and finally passed to the handler that was default
 * before. init wraps the old default handler and schedules re-checks that wrap again if another
 * library replaces it. It also runs the main looper inside a catch-and-repeat loop, so main-thread
 * exceptions reach the same chain. The singleton shares its handler table, recorder and startup
 * time across these paths.
 */
package com.framework.exception;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.framework.utils.AH;
import com.framework.utils.LoggerUtils;
import com.framework.utils.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;
import timber.log.Tree;

public class CrashHandler {

    public static final int CRASH_LEVEL_ONE = 1;
    public static final int CRASH_LEVEL_TWO = 2;
    public static final int CRASH_LEVEL_NORMAL = 0;

    //优先级，0~5，数字越小优先级越高
    public static final int PRIORITY_HIGH = 0;
    public static final int PRIORITY_DEFAULT = 3;
    public static final int PRIORITY_LOW = 5;

    static String TAG = "Crash_Handler";

    private Handler mMainHandler;
    /**
     * 6 means no handler claimed the crash; uncaughtException stores the latest custom-handling
     * result here.
     */
    private int mHandlerResult = 6;
    private static CrashHandler sInstance;
    HashMap<Integer, ArrayList<ExceptionHandler>> allHandler = new HashMap<>();
    /**
     * This static flag is shared by every stacked wrapper, so only the first one to run does the
     * custom handling, recording and logging. It is cleared again only when the result is odd.
     */
    static AtomicBoolean isHandled = new AtomicBoolean(false);
    private long mStartupTime;
    //记录闪退发生时间
    private CrashTimeRecorder mRecorder;

    private boolean isWriteCrashLog = true;
    private final Bundle env = new Bundle();

    public void putEnv(String key, String value) {
        env.putString(key, value);
    }

    public String getEnv(String key) {
        return env.getString(key);
    }

    /**
     * The main-thread Handler drives both the re-check timer and the looper hook. mStartupTime
     * starts as construction time until checkCrashRateOnStartUp resets it.
     */
    private CrashHandler() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mStartupTime = System.currentTimeMillis();
    }

    public interface OnClearCacheListener {
        void onClear(int level);
    }

    public interface OnStartUpCrashListener {
        void onCrash(String packageName, int level, long startTime);
    }

    /**
     * The lazy singleton is synchronized, so concurrent first calls still get one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (null == sInstance) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init() {
        //防止重复设置
        if (firstCrashHander != null) {
            return;
        }
        // The handler that was default before init becomes the delegate of the first wrapper. That
        // wrapper is kept in firstCrashHander so later re-wraps can be told apart from it.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        firstCrashHander = new MyUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(firstCrashHander);
        checkAndRegainHandler();
        hookMainThreadLoop();
    }

    private MyUncaughtExceptionHandler firstCrashHander = null;

    //其他库可能替换默认异常处理器，定时检查并重新挂载
    private Runnable checkHandleRunnable = null;
    /**
     * The first check runs after 2 s. Each run raises count and reschedules itself after count
     * seconds (2 s, 3 s, ... 10 s), and the run that takes count to 11 stops without rescheduling.
     */
    private int count = 1;

    /**
     * 验证异常捕获器是否挂载上了
     */
    private synchronized void checkAndRegainHandler() {
        if (checkHandleRunnable == null) {
            // 定时重新注册，最多检查10次
            checkHandleRunnable = new Runnable() {
                @Override
                public void run() {

                    count++;
                    if (count > 10) {
                        //退出循环
                        return;
                    }

                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    // A new wrapper is made only when the current default is not already one of
                    // ours. The foreign handler then becomes that wrapper's delegate, so both stay
                    // in the chain.
                    if (!(uncaughtExceptionHandler instanceof MyUncaughtExceptionHandler)) {
                        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(uncaughtExceptionHandler));
                        Timber.tag(TAG).i("replace DefaultUncaughtExceptionHandler:" + uncaughtExceptionHandler);
                    }
                    mMainHandler.postDelayed(this, count * 1000L);
                }
            };
        }
        // Removing first leaves a single pending check when this is called again, for example from
        // regainCrashHandle.
        mMainHandler.removeCallbacks(checkHandleRunnable);
        mMainHandler.postDelayed(checkHandleRunnable, count * 2 * 1000L);
    }

    public void regainCrashHandle() {
        // Resetting to 1 starts a full new round of checks, the first one 2 s later.
        count = 1;
        checkAndRegainHandler();
    }

    /**
     * Performs the custom handling once per crash and then delegates to the handler it replaced.
     * Several of these can be stacked when re-wrapping happens.
     */
    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

        MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
            this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        }

        @Override
        public void uncaughtException(final Thread thread, final Throwable e) {


            Timber.tag(TAG).i("异常拦截处理对象为:" + this.hashCode());
            // With stacked wrappers each one calls the next, and this flag lets only the first of
            // them enter the block.
            if (!isHandled.get()) {
                isHandled.set(true);

                Timber.tag(TAG).e(e, "发现闪退异常");

                String exceptionMsg = Log.getStackTraceString(e);

                // mRecorder stays null until checkCrashRateOnStartUp or
                // clearCrashTimeRecordOnCompleStart creates it.
                if (mRecorder != null) {
                    mRecorder.checkIsCrashOnStartUp(mStartupTime, exceptionMsg);
                }

                mHandlerResult = customHandleException(e, exceptionMsg);

                writeCrashLog(e);

                Timber.tag(TAG).i("异常拦截处理结果为: " + mHandlerResult);

                //（手动拦截）若捕获的异常是自定义拦截，则在此拦截（忽略此异常，并且本次闪退没有影响的情况下，直接return）
                if ((mHandlerResult & 1) == 1) {
                    Timber.tag(TAG).e("自定义异常拦截器忽略异常 ");
                    // Results such as 1 or 3 are odd and swallow the crash: the flag is reset so a
                    // later crash is handled again, and no delegate sees this one. An even result
                    // such as 6 goes on to delegation.
                    isHandled.set(false);
                    return;
                }

            }

            // The wrapper made in init delegates from a new thread after sleeping 2 s, and returns
            // at once itself. Wrappers added by re-checks delegate directly.
            if (this == firstCrashHander) {
                Timber.tag(TAG).e("延迟2秒处理异常:" + uncaughtExceptionHandler);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        despatchExceptionToPreHandler(thread, e);

                    }
                }).start();
            } else {
                despatchExceptionToPreHandler(thread, e);
            }

        }

        private void despatchExceptionToPreHandler(final Thread thread, final Throwable e) {
            Timber.tag(TAG).e("并调用上一级处理器进行异常处理 " + uncaughtExceptionHandler);
            // With no earlier handler, the exception goes no further than this wrapper.
            if (this.uncaughtExceptionHandler != null) {
                this.uncaughtExceptionHandler.uncaughtException(thread, e);
            }
        }
    }

    private void writeCrashLog(Throwable e) {
        Timber.tag(TAG).i("是否写入异常日志, isWriteCrashLog:%s", isWriteCrashLog);
        // Read on every crash, so setWriteCrashLog takes effect for the next crash. Log files are
        // named Crash_ followed by the current epoch millis and .log.
        if (!isWriteCrashLog) {
            return;
        }

        String msg = Tree.getStackTraceString(e);
        String fileName = "Crash_" + System.currentTimeMillis() + ".log";
        LoggerUtils.writeCrashLog(AH.getApplication(), fileName, msg);
    }

    /**
     * 崩溃是否是系统全局异常
     */
    public boolean isSystemUncaughtException(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        // The match is by class-name prefix, so any handler class under com.android.internal
        // counts, and null gives false.
        return uncaughtExceptionHandler != null && uncaughtExceptionHandler.getClass().getName().startsWith("com.android.internal");
    }

    /**
     * 按优先级依次交给匹配的处理器处理
     *
     * @return 第一个不为6的处理结果，否则为6
     */
    private int customHandleException(Throwable e, String message) {
        int errCode = 6;

        if (allHandler.isEmpty()) return errCode;

        // Sorted keys make priority 0 run before 3 and 5, and handlers within one priority run in
        // registration order. handle is called only when match returns true, and a Throwable from
        // either is logged before the next handler is tried. Example: a priority-0 handler
        // returning 6 followed by a priority-3 handler returning 1 gives 1.
        ArrayList<Integer> sKeys = new ArrayList<>(allHandler.keySet());
        Collections.sort(sKeys);
        for (int key : sKeys) {
            ArrayList<ExceptionHandler> listeners = allHandler.get(key);
            for (ExceptionHandler listener : listeners) {
                try {
                    if (listener.match(e, message)) {
                        errCode = listener.handle(e);
                        if (errCode != 6) {
                            return errCode;
                        }
                    }
                } catch (Throwable t) {
                    Timber.tag(TAG).e(t, "");
                }
            }
        }

        return errCode;
    }


    /**
     * 设置主线程的Loop, 用于处理主线程的异常。
     */
    public void hookMainThreadLoop() {
        // Posting at the front of the queue makes this the next main-thread message. The nested
        // Looper.loop() then dispatches all later messages, so an exception from any of them lands
        // in the catch instead of ending the thread, and the do/while re-enters the loop.
        mMainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        Looper.loop();
                        // A normal return from loop() is turned into an exception so it is
                        // reported as well.
                        throw new RuntimeException(
                                "Main thread loop unexpectedly exited");
                    } catch (Throwable e) {
                        final Thread thread = Thread.currentThread();
                        Timber.tag(TAG).e("Thread %s:%s hookMainThreadLoop receive an exception %s", thread, thread.getId(), e.getMessage());
                        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                        // This routes through whatever handler is default now, so the wrapper
                        // chain and any custom swallowing apply; after that call returns, the loop
                        // starts again.
                        uncaughtExceptionHandler.uncaughtException(thread, e);
                    }
                } while (true);
            }
        });
    }

    public boolean checkCrashRateOnStartUp(String pageName, OnClearCacheListener clearCacheListener,
                                           OnStartUpCrashListener startUpCrashListener, boolean alreadyLaunch) {
        // The first call creates the recorder and later calls refresh its stored crash times. Only
        // when alreadyLaunch is true is mStartupTime reset, stored, and the result of
        // checkAndClearData returned; otherwise the result is false.
        if (mRecorder == null) {
            mRecorder = new CrashTimeRecorder(pageName);
        } else {
            mRecorder.getNewestCrashTimes();
        }

        mRecorder.setOnClearCacheListener(clearCacheListener);
        mRecorder.setOnStartUpCrashListener(startUpCrashListener);
        if (alreadyLaunch) {
            mStartupTime = System.currentTimeMillis();
            mRecorder.storeStartUpTimeIfExistCrash(mStartupTime);
            return mRecorder.checkAndClearData();
        }
        return false;
    }

    public void clearCrashTimeRecordOnCompleStart(final String pageName) {
        // The clearing runs through TaskUtil.async with a 10000 ms argument, creating the recorder
        // first if no earlier call made one.
        TaskUtil.async(new Runnable() {
            @Override
            public void run() {
                if (mRecorder == null) {
                    mRecorder = new CrashTimeRecorder(pageName);
                } else {
                    mRecorder.getNewestCrashTimes();
                }
                Timber.tag(TAG).d("定时十秒后清除闪退数据");
                mRecorder.clearCrashTimeRecord();
            }
        }, 10000L);
    }

    public void tryRepairCrash(int level) {
        // Nothing happens until a recorder exists. A failure in repairCrash is logged with the
        // level and not rethrown.
        if (mRecorder != null)
            try {
                mRecorder.repairCrash(level);
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "修复闪退失败（闪退等级：%d）", level);
            }
    }

    /**
     * 注册全局异常监听
     * 默认为PRIORITY_DEFAULT优先级
     */
    public synchronized void registerExceptionHandler(ExceptionHandler uncaughtExceptionHandler) {
        registerExceptionHandler(uncaughtExceptionHandler, PRIORITY_DEFAULT);
    }

    public synchronized void registerExceptionHandler(ExceptionHandler uncaughtExceptionHandler, int priority) {
        // The priority is used as the map key with no range check. A null handler still creates an
        // empty list for its priority. The same handler added twice at one priority is kept once,
        // but it can be registered under two priorities.
        ArrayList<ExceptionHandler> handlerList = allHandler.get(priority);
        if (handlerList == null) {
            handlerList = new ArrayList<>();
            allHandler.put(priority, handlerList);
        }

        if (uncaughtExceptionHandler != null && !handlerList.contains(uncaughtExceptionHandler)) {
            handlerList.add(uncaughtExceptionHandler);
        }
    }

    public void setWriteCrashLog(boolean isWriteCrashLog) {
        this.isWriteCrashLog = isWriteCrashLog;
    }
}
