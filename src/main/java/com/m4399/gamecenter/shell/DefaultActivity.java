/*
 * Launch screen that forwards to an activity in the host package and then closes itself. Each
 * onResume or onNewIntent resolves that activity. If nothing resolves, it shows a download dialog.
 * If ShellActivityLifecycle asks for it, it shows the uninstall dialog. Otherwise it starts the
 * target with a JSON router payload plus a broadcast action and event code. The receiver
 * registered in onCreate and removed in onDestroy finishes this activity when that event is
 * broadcast back. A delayed focus check finishes it if the launch never takes over the screen.
 */
package com.m4399.gamecenter.shell;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.m4399.gamecenter.shell.activity.dialogs.UninstallShellDialog;
import com.m4399.gamecenter.shell.app.ShellActivityLifecycle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的启动页
 */
public class DefaultActivity extends Activity {

    /**
     * Action the started activity is told to broadcast; the receiver filters on it together with
     * the default category.
     */
    private static final String BROADCAST_ACTION_NAME = "com.m4399.gamecenter.shell.Broadcast";

    private static final int EVENT_FINISH = 1;

    /**
     * Finishes only when the "event" extra equals EVENT_FINISH; a missing extra reads as 0 and is
     * ignored.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            int event = intent.getIntExtra("event", 0);
            if (event == EVENT_FINISH) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the two calls must stay paired across
        // these callbacks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION_NAME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        this.registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the lookup and launch repeat each time this activity returns to
        // the foreground.
        openGameBox();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        openGameBox();
    }

    private void openGameBox() {
        Intent intent = new Intent();
        intent.setAction("com.m4399.gamecenter.action.ROUTER_STANDARD_JSON_RESULT");
        intent.addCategory("com.m4399.gamecenter.category.PORTRAIT");
        intent.setPackage("com.m4399.gamecenter");

        PackageManager manager = getPackageManager();
        // A null result means no installed activity in that package handles this action and
        // category.
        ResolveInfo resolveInfo = manager.resolveActivity(intent, 0); //获取游戏盒子
        if (resolveInfo == null) {
            DownloadGameBoxDialog dialog = new DownloadGameBoxDialog(this);
            dialog.show();
            // Dismissing the dialog ends the activity whatever the user chose.
            dialog.setOnDismissListener(dialog1 -> finish());
            return;
        }
        // Any failure while reading the lifecycle flag is printed and treated as no dialog, so the
        // launch still goes ahead.
        try {
            boolean showDialog = ShellActivityLifecycle.INSTANCE.isNeedShowUnInstallDialog();
            if (showDialog) {
                UninstallShellDialog dialog = new UninstallShellDialog(this, null);
                dialog.addOnDismissListener(dialog1 -> finish());
                dialog.show();
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("router", "fastplay/shell/action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("json", jsonObject.toString());
        // The target receives the action and event value, so its broadcast matches this receiver's
        // filter and its EVENT_FINISH check.
        intent.putExtra("broadcast_name", BROADCAST_ACTION_NAME);
        intent.putExtra("broadcast_event", EVENT_FINISH);

        startActivityForResult(intent, 100);
        // Passing zero for both animations makes the switch to the target show no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example: if the launch succeeds, focus moves to the target within 500 ms, hasWindowFocus
        // is false, and the activity waits for the broadcast. If it still has focus after 500 ms,
        // it finishes.
        if (hasFocus) {
            //如果盒子没有成功处理EVENT_FINISH广播，则检查延时后当前窗口是否有焦点。如果有焦点，则表示跳转盒子失败，直接finish
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (hasWindowFocus()) {
                    finish();
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(broadcastReceiver);

    }

}
