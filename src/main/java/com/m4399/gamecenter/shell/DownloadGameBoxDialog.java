/*
 * Shows a themed dialog built from a fixed layout. The close button cancels it, and the confirm
 * button passes a fixed web address to whatever activity handles ACTION_VIEW, leaving the dialog
 * open.
 */
package com.m4399.gamecenter.shell;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 提示用户下载游戏中心的Dialog
 */
public class DownloadGameBoxDialog extends Dialog {

    public DownloadGameBoxDialog(Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4399_dialog_download_game_box);
        // Uses cancel rather than dismiss, so any cancel listener set by the caller also runs.
        findViewById(R.id.btn_close).setOnClickListener((view) -> {
            cancel();
        });
        findViewById(R.id.btn_sure).setOnClickListener((view) -> {
            openGameBoxDownloadWeb();
        });
    }

    /**
     * 打开游戏中心下载页
     */
    private void openGameBoxDownloadWeb() {
        // Builds a VIEW intent and starts it with the dialog's own context; the dialog is not
        // dismissed here.
        Uri uri = Uri.parse("http://app.gamebox.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
    }
}
