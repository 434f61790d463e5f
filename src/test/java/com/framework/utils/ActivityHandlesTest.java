/*
 * Runs with BaseApplication and checks that AH.getApplication gives the same object and that a
 * provider with the framework init authority is registered. It then drives a plain Activity
 * through setup, pause and stop, and the app must track it as its current activity and switch its
 * foreground state.
 */
package com.framework.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.m4399.framework.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ActivityHandlesTest {

    @Test
    public void applicationAndCurrentActivity() {
        BaseApplication app = BaseApplication.getApplication();
        assertSame(app, AH.getApplication());
        assertNotNull(app.getPackageManager().resolveContentProvider("com.m4399.gamecenter.shell.framework.init", 0));

        // setup creates, starts, resumes and shows the activity, so it becomes the current one and
        // the app counts as foreground.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), app.getCurActivity());
        assertTrue(app.isForeground());
        controller.pause().stop();
        // With its only activity paused and stopped, the app is no longer in the foreground.
        assertFalse(app.isForeground());
    }
}
