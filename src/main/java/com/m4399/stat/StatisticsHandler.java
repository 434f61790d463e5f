/*
 * Routes activity lifecycle callbacks, manual page timing, custom events and error reports to the
 * event tracker, session handler, cache service and page event handler. Most entry points that
 * take a Context build these helpers lazily on first use, and init_flag records that this has
 * happened. Session and cache work for resume, pause and manual sends is posted to QueuedWork, so
 * the caller's thread does not wait for it. The kill and crash paths instead cache data on the
 * calling thread and then shut the queue down. The constructor registers this object as the crash
 * callback.
 */
package com.m4399.stat;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.stat.helpers.HelperUtils;
import com.m4399.stat.helpers.MLog;
import com.m4399.stat.helpers.PreferenceWrapper;
import com.m4399.stat.model.UEKV;
import com.m4399.stat.model.UError;
import com.m4399.stat.usecase.CacheService;
import com.m4399.stat.usecase.CrashHandler;
import com.m4399.stat.usecase.DeviceConfig;
import com.m4399.stat.usecase.EventTracker;
import com.m4399.stat.usecase.OnAppCrashHandler;
import com.m4399.stat.usecase.SessionHandler;

import java.util.Map;

/**
 * Shared by the agent; the handlers created in init stay null until a call that takes a Context
 * has run.
 */
public class StatisticsHandler implements OnAppCrashHandler {

    private Context mAppContext = null;
    private EventTracker mEventTracker;
    private CrashHandler mCrashHandler;
    private SessionHandler mSessionHandler;
    private CacheService mCacheService;
    /**
     * Set once by init; onPageStart, onPageEnd, onKillProcess and handleAppCrash never call init,
     * so they depend on an earlier call having done so.
     */
    private boolean init_flag;
    private PageEventHandler mPageEventHandler;

    private StatisticsAgent.OnGenerateErrorIdListener mOnGenerateErrorIdListener;

    StatisticsHandler() {
        mCrashHandler = new CrashHandler();
        mSessionHandler = new SessionHandler();
        init_flag = false;
        // This makes handleAppCrash run when CrashHandler reports a crash.
        mCrashHandler.setOnAppCrashHandler(this);
    }

    private void init(Context context) {
        if (!init_flag) {
            // Holds the application context rather than the passed activity, so the helpers never
            // keep an activity alive.
            mAppContext = context.getApplicationContext();
            mEventTracker = new EventTracker(mAppContext);
            mCacheService = CacheService.getCacheService(mAppContext);
            mPageEventHandler = new PageEventHandler(mAppContext);
            init_flag = true;
        }
    }

    public void setOnGenerateErrorIdListener(StatisticsAgent.OnGenerateErrorIdListener mOnGenerateErrorIdListener) {
        this.mOnGenerateErrorIdListener = mOnGenerateErrorIdListener;
    }

    void onResume(final Context context) {
        if (context == null) {
            MLog.e("unexpected null context in onRun");
        } else {
            try {
                if (!init_flag) {
                    init(context);
                }
                // When this flag is on, page timing follows the activity class name automatically,
                // and the manual onPageStart and onPageEnd calls are ignored.
                if (StatisticsConfig.ACTIVITY_DURATION_OPEN) {
                    String contextName = context.getClass().getName();
                    mPageEventHandler.onPageStart(contextName);
                }
                // The captured context is turned into its application context inside the task, so
                // only that is passed to the session handler.
                QueuedWork.post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        sendDataOnResume(context.getApplicationContext());
                    }
                });
            } catch (Exception e) {
                MLog.e("Exception occurred in StatisticsHandler.onResume(). ", e);
            }
        }
    }

    void onPause(final Context context) {
        if (context == null) {
            MLog.e("unexpected null context in onPause");
        } else {
            try {
                if (!init_flag) {
                    init(context);
                }
                if (StatisticsConfig.ACTIVITY_DURATION_OPEN) {
                    String contextName = context.getClass().getName();
                    mPageEventHandler.onPageEnd(contextName);
                }
                // The session is closed and the cache written on the worker queue, after the page
                // end has already been recorded on the caller's thread.
                QueuedWork.post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        cacheDataOnPause(context.getApplicationContext());
                    }
                });
            } catch (Exception e) {
                MLog.e("Exception occurred in StatisticsHandler.onPause(). ", e);
            }
        }
    }

    void onPageStart(String pageName) {
        // Manual page timing is used only when activity-based timing is off, so one page is never
        // counted twice.
        if (!StatisticsConfig.ACTIVITY_DURATION_OPEN) {
            try {
                mPageEventHandler.onPageStart(pageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void onPageEnd(String pageName) {
        if (!StatisticsConfig.ACTIVITY_DURATION_OPEN) {
            try {
                mPageEventHandler.onPageEnd(pageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void sendDataManual(final Context context) {
        if (context == null) {
            MLog.e("unexpected null context in onPause");
        } else {
            try {
                if (!init_flag) {
                    init(context);
                }
                // Like onResume and onPause, this queues the work instead of running it on the
                // caller's thread.
                QueuedWork.post(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        mCacheService.cacheHandler(null, true, 0);
                    }
                });
            } catch (Exception e) {
                MLog.e("Exception occurred in StatisticsHandler.onPause(). ", e);
            }
        }
    }

    private void sendDataOnResume(Context context) {
        mSessionHandler.sendDataOnResume(context);
    }

    /**
     * Runs on the worker queue after onPause, but synchronously in onKillProcess and
     * handleAppCrash. The session is closed before the cache is written locally.
     */
    private void cacheDataOnPause(Context context) {
        mSessionHandler.closeSessionOnPause(context);
        mCacheService.cacheDataLocally();
    }

    public void onEvent(Context context,
                        String eventId,
                        String label,
                        long du,
                        int ct,
                        boolean isEventQuick) {
        try {
            if (!init_flag) {
                init(context);
            }
            // A null context reaches init only on the first call, where the resulting exception is
            // logged instead of thrown.
            mEventTracker.onEvent(eventId, label, du, ct, isEventQuick);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    void onEventKV(Context context,
                   String id,
                   Map<String, Object> kvMap,
                   long ct,
                   boolean isEventQuick) {
        try {
            if (!init_flag) {
                init(context);
            }
            // The final argument 0 marks a regular event; onDailySendEventKV passes 1 instead.
            mEventTracker.onEventKV(id, kvMap, ct, isEventQuick, 0);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    void onDailySendEventKV(Context context,
                   String id,
                   Map<String, Object> kvMap,
                   long ct) {
        try {
            if (!init_flag) {
                init(context);
            }
            // Daily-send events are never quick, whatever the caller wants.
            mEventTracker.onEventKV(id, kvMap, ct, false, 1);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 结束进程前调用, 缓存数据并关闭任务队列
     */
    void onKillProcess(Context context) {
        try {
            cacheDataOnPause(context);
            PreferenceWrapper.getSharedPreferences(context).edit().apply();
            // The queue is shut down only after the cache has been written on this thread, so that
            // write does not depend on queued tasks.
            QueuedWork.shutdownAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAppCrash(Throwable throwable) {
        // If no entry point has ever initialised the handler, a crash is ignored here.
        if (mAppContext != null) {
            if (throwable != null)
                reportError(mAppContext, throwable, true, false);
            cacheDataOnPause(mAppContext);
            PreferenceWrapper.getSharedPreferences(mAppContext).edit().apply();
            QueuedWork.shutdownAll();
        }
    }

    String reportError(Context context, String ErrTitle, String ErrorContext, boolean isQuick) {
        // Caller-supplied errors are always marked custom and carry no extra info.
        return reportError(context, ErrTitle, ErrorContext, null, isQuick, true);
    }

    /**
     * 错误异常信息上报
     *
     * @param ErrTitle      错误日志标题
     * @param ErrorContext  错误信息
     * @param extraInfo     额外信息
     * @param isQuick       是否立即发送
     * @param isCustomError 是否为自定义错误
     * @return 错误id
     */
    String reportError(Context context, String ErrTitle, String ErrorContext, Map<String, Object> extraInfo, boolean isQuick, boolean isCustomError) {
        // Stays empty when ErrorContext is empty, the context is null, or an exception is caught
        // before the id is computed.
        String errId = "";
        if (!TextUtils.isEmpty(ErrorContext)) {
            if (context == null) {
                MLog.e("unexpected null context in reportError");
            } else {
                try {
                    if (!init_flag) {
                        init(context);
                    }
                    Map<String, Object> kv_map = DeviceConfig.getBaseInfo(mAppContext);
                    // 获取错误唯一id
                    if (!TextUtils.isEmpty(ErrTitle)) {
                        // With a title, the id depends only on the title, so different contents
                        // under one title share an id. Without one, it is derived from the
                        // content.
                        errId = HelperUtils.getMD5(ErrTitle);
                    } else {
                        errId = HelperUtils.getErrorId(ErrorContext, 1);
                    }
                    // 非自定义错误时回调错误id
                    if (isCustomError) {
                        kv_map.put("custom_error", 1);
                    } else if (mOnGenerateErrorIdListener != null) {
                        mOnGenerateErrorIdListener.onGenerateErrorId(errId);
                    }
                    kv_map.put("content", ErrorContext);
                    kv_map.put("globe_page_trace", StatisticsConfig.getCurrentPageTrace());
                    kv_map.put("err_id", errId);
                    kv_map.put("err_title", TextUtils.isEmpty(ErrTitle) ? HelperUtils.getErrorTitle(ErrorContext) : ErrTitle);
                    if (extraInfo != null) {
                        // These entries are added last, so an extraInfo key such as "content" or
                        // "err_id" replaces the standard value.
                        kv_map.putAll(extraInfo);
                    }
                    // Quick errors go straight to the tracker with ct -1; other errors are held as
                    // a UEKV in the cache's memory until a later flush.
                    if (isQuick) { // 立即发送
                        mEventTracker.onEventKV("error_report", kv_map, -1, isQuick, 0);
                    } else {
                        // 缓存到内存
                        mCacheService.cacheDataInMemo(new UEKV("error_report", kv_map, -1, 1));
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }
        return errId;
    }

    /**
     * The flags are passed on by position, so append becomes isQuick and quit becomes
     * isCustomError. For example, handleAppCrash's true, false gives an immediate, non-custom
     * report. With no title, the id comes from the throwable's text.
     */
    String reportError(Context context, Throwable Exception, boolean append, boolean quit) {
        String ErrTitle = null;
        String ErrorContext = UError.getErrorContextFromThrowable(Exception);
        return reportError(context, ErrTitle, ErrorContext, null, append, quit);
    }
}
