package hotfix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base whose onBind returns null, so binding to it yields no interface.
 */
public abstract class StubService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
