/*
 * A lifecycle callback that runs on each activity creation. If the launch intent uses the debug
 * scheme, it stores the intent's session id in the shared DebugSessionHolder.session holder. While
 * a non-empty id is held, it opens a DebugModeDialog over any activity whose class equals
 * AnalyticsGlobals.sdkClass; touching outside does not cancel that dialog. The other lifecycle
 * callbacks do nothing.
 */
package cn.m4399.analy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * <p/>
 * 通过 debug scheme 的 sessionId 打开调试窗口
 */
public final class DebugActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        TextHolder appId;
        // The holder is created lazily and then shared, so an id captured by one activity stays
        // available to activities created later.
        TextHolder appId1 = DebugSessionHolder.session;
        if (null == appId1) {
            appId1 = new TextHolder();
            DebugSessionHolder.session = appId1;
        }
        appId = appId1;

        try {
            Intent intent;
            Uri data;
            data = null;

            if (null != activity && null != (intent = activity.getIntent())) {
                data = intent.getData();
            }
            // Only a URI whose scheme is exactly "debug" is read. If it has no sessionId
            // parameter, the stored value becomes null.
            if (null != data && "debug".equals(data.getScheme())) {
                String queryParam = data.getQueryParameter(
                        "sessionId");
                // 设置调试配置
                {
                    appId.value = queryParam;
                }
            }
        } catch (final Exception e) {
            // A failure while reading the intent is logged and does not stop the dialog check
            // below.
            Logger.logThrowable(e);
        }

        // The dialog opens on every creation of the matching activity while a non-empty id is
        // held, not only on the launch that carried the id.
        if (!StringUtils.isNullOrEmpty(appId.value)) {
            if (null != activity) {
                Class cls = activity.getClass();
                Class sdkClass = AnalyticsGlobals.sdkClass;

                if (cls.equals(sdkClass)) {
                    // 打开调试窗口
                    try {

                        DebugModeDialog debugModeDialog = new DebugModeDialog(activity);
                        debugModeDialog.setCanceledOnTouchOutside(false);
                        {
                            // The dialog gets the same holder object, so later changes to its
                            // value are visible to both.
                            debugModeDialog.dialogController = appId;
                        }
                        debugModeDialog.show();
                    } catch (final Exception e) {
                        Logger.logThrowable(e);
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
    }
}
