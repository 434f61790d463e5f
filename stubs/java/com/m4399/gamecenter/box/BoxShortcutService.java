/*
 * Stand-in for the game-box app's shortcut and play-time service (package com.m4399.gamecenter),
 * another program: it pins a game's shortcut on the launcher through the system ShortcutManager,
 * tells whether one is pinned, and adds up the play time that games report.
 */
package com.m4399.gamecenter.box;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;

import com.m4399.gamecenter.service.CommonService;

public class BoxShortcutService implements CommonService {

    static final String NAME = "fast_play_shortcut_common_service_key";
    /** What cmd_check_permission answers; the shell reads 3 (and -1) as no permission. */
    static final int PERMISSION_GRANTED = 0;
    static final int PERMISSION_DENIED = 3;

    private final Context context;

    BoxShortcutService(Context context) {
        this.context = context;
    }

    @Override
    public Object exec(String cmd) {
        return exec(cmd, null);
    }

    @Override
    public Object exec(String cmd, Bundle argv) {
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        switch (cmd) {
            case "cmd_check_permission":
                return shortcuts.isRequestPinShortcutSupported() ? PERMISSION_GRANTED : PERMISSION_DENIED;
            case "cmd_create_shortcut": {
                String pkg = argv.getString("pkg");
                Intent open = new Intent(Intent.ACTION_VIEW)
                        .setClassName("com.m4399.gamecenter", BoxRouterActivity.class.getName())
                        .putExtra("pkg", pkg)
                        .putExtra("landscape", argv.getBoolean("landscape"));
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, pkg)
                        .setShortLabel(pkg).setIntent(open).build();
                return shortcuts.requestPinShortcut(shortcut, null);
            }
            case "cmd_is_shortcut_exist":
                for (ShortcutInfo shortcut : shortcuts.getPinnedShortcuts()) {
                    if (shortcut.getId().equals(argv.getString("pkg"))) {
                        return true;
                    }
                }
                return false;
            case "cmd_stat_play_time": {
                SharedPreferences playTime = context.getSharedPreferences("box_play_time", Context.MODE_PRIVATE);
                String pkg = argv.getString("pkg");
                long total = playTime.getLong(pkg, 0) + argv.getLong("duration");
                playTime.edit().putLong(pkg, total).apply();
                return total;
            }
            default:
                return null;
        }
    }

    @Override
    public void exec(String cmd, Bundle argv, CommonCallBack callback) {
        callback.onResult(0, cmd, exec(cmd, argv));
    }
}
