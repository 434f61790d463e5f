package timber.log;

import android.util.Log;

/**
 * Stack-trace text for log files.
 */
public class Tree {
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
