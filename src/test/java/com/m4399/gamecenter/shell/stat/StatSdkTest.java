/*
 * Calls the launch-success hook for game ids 101, 10 and 10, then checks the stored id list. The
 * list shows that 10 is not taken as already recorded because 101 contains it, and that the
 * repeated 10 is not appended.
 */
package com.m4399.gamecenter.shell.stat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.m4399.framework.BaseApplication;
import com.m4399.gamecenter.shell.utils.ObjectSaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StatSdkTest {

    private static void launch(Application app, String gameId) {
        Bundle start = new Bundle();
        start.putString("gameId", gameId);
        StatSdk.INSTANCE.onFastPlayLaunchSuccess(app, start);
    }

    /** A game counts as launched before only when its own id is stored, not an id that contains it. */
    @Test
    public void recordsEachGameOnceByWholeId() {
        Application app = RuntimeEnvironment.getApplication();
        StatSdk.INSTANCE.init();
        launch(app, "101");
        launch(app, "10");
        launch(app, "10");
        // Ids are kept as one comma-joined string in launch order, so 101 then 10 gives "101,10".
        assertEquals("101,10", ObjectSaveUtil.INSTANCE.getObject("launch_succes_fastplay_gameids"));
    }
}
