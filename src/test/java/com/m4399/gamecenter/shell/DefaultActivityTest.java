/*
 * Tests DefaultActivity's three starts. With no box installed it offers the download dialog, and
 * dismissing that finishes it. With box 2200 it opens the box router for result and finishes on
 * the broadcast that intent names. With a box at 2130 it asks to uninstall the shell and starts
 * nothing.
 */
package com.m4399.gamecenter.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.m4399.gamecenter.GameBox;
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment;
import com.m4399.gamecenter.shell.activity.dialogs.UninstallShellDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

    @Test
    public void withoutTheBoxOffersItsDownload() {
        // No GameBox.install here, so the activity finds no box.
        DefaultActivity activity = Robolectric.setupActivity(DefaultActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadGameBoxDialog);
        dialog.dismiss();
        // The finish after dismissal is posted, so the looper is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheBoxRouterAndClosesOnItsBroadcast() throws Exception {
        GameBox.install(2200);
        DefaultActivity activity = Robolectric.setupActivity(DefaultActivity.class);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, next.requestCode);
        assertEquals("com.m4399.gamecenter", next.intent.getPackage());
        assertEquals("fastplay/shell/action", new JSONObject(next.intent.getStringExtra("json")).getString("router"));

        // The broadcast's action and event come from the extras of the router intent; event falls
        // back to 0 if absent. Android matches a broadcast only if all its categories appear in
        // the receiver's filter, so this one reaches only a filter listing the default category.
        activity.sendBroadcast(new Intent(next.intent.getStringExtra("broadcast_name"))
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("event", next.intent.getIntExtra("broadcast_event", 0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A box below 2131 can't run this shell: the player is asked to uninstall it instead. */
    @Test
    public void anOldBoxAsksToUninstallTheShell() {
        // Both the installed box and the environment's versionCode are set to 2130, one below
        // 2131.
        GameBox.install(2130);
        FastPlayEnvironment.INSTANCE.setVersionCode("2130");
        try {
            DefaultActivity activity = Robolectric.setupActivity(DefaultActivity.class);
            assertTrue(ShadowDialog.getLatestDialog() instanceof UninstallShellDialog);
            // Nothing is started: the uninstall dialog replaces the router.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            // Clears the version so later tests don't see an old box.
            FastPlayEnvironment.INSTANCE.setVersionCode("");
        }
    }
}
