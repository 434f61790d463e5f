/*
 * Shows the box download dialog over a Robolectric activity and checks its title text. It then
 * checks that the confirm button asks for a VIEW intent to the download page and that the close
 * button dismisses the dialog.
 */
package com.m4399.gamecenter.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application replaces the manifest's application class, so the dialog runs without the
 * shell's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadGameBoxDialogTest {

    @Test
    public void offersTheBoxDownloadAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadGameBoxDialog dialog = new DownloadGameBoxDialog(activity);
        dialog.show();

        TextView title = dialog.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.download_game_box_title), title.getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        // Robolectric records started activities on the application's shadow instead of launching
        // them, so the confirm click's intent is read back from there.
        Intent web = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://app.gamebox.example", web.getDataString());

        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
