/*
 * Shows the uninstall dialog twice, once with the application as host context and once with null.
 * Each time it checks that the content text equals the helper description parsed as HTML. It also
 * checks that tapping the close icon hides the dialog and fires the added dismiss listener.
 */
package com.m4399.gamecenter.shell.activity.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.m4399.gamecenter.shell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UninstallShellDialogTest {

    /** In a game the host context inflates the dialog; the launcher passes none. */
    @Test
    public void tellsToUninstallAndClosesFromTheIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both host values must give the same text and the same closing behaviour.
        for (Context host : new Context[]{activity.getApplication(), null}) {
            UninstallShellDialog dialog = new UninstallShellDialog(activity, host);
            // A one-element array lets the lambda set the flag, since captured locals must be
            // effectively final.
            boolean[] dismissed = {false};
            dialog.addOnDismissListener(d -> dismissed[0] = true);
            dialog.show();

            TextView content = dialog.findViewById(R.id.tv_content);
            String desc = activity.getString(R.string.need_uninstall_box_helper_desc);
            assertEquals(Html.fromHtml(desc).toString(), content.getText().toString());
            dialog.findViewById(R.id.iv_close).performClick();
            // The looper is idled so that dismissal work posted by the click runs before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertTrue(dismissed[0]);
        }
    }
}
