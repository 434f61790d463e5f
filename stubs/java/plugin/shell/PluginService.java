/*
 * Stand-in for plugin.shell.PluginService, the core service of the virtual-app engine's shell SDK
 * (a host program that can't be had and is not rebuilt here), which ShellHelper.initCore starts.
 * It runs no engine core: it binds nothing and stops itself.
 */
package plugin.shell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PluginService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
