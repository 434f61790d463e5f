/*
 * Shows DialogWithButtons over a Robolectric Activity with a listener that records clicks. One
 * test checks the texts, and that the right button stores OK and closes the dialog. The other
 * checks that a subclass refusing to close on the left button stays open until the close icon is
 * clicked.
 */
package com.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogWithButtonsTest {

    /**
     * The listener's click log; JUnit makes a new instance per test, so each test starts with an
     * empty list.
     */
    private final List<String> clicks = new ArrayList<>();

    private DialogWithButtons open(DialogWithButtons dialog) {
        // The listener is set before show. Left records "left" and answers Cancel, right records
        // "right" and answers OK.
        dialog.setOnDialogTwoHorizontalBtnsClickListener(new DialogWithButtons.OnDialogTwoHorizontalBtnsClickListener() {
            public DialogResult onLeftBtnClick() { clicks.add("left"); return DialogResult.Cancel; }
            public DialogResult onRightBtnClick() { clicks.add("right"); return DialogResult.OK; }
        });
        dialog.show("Title", "Message", "Left", "Right");
        return dialog;
    }

    @Test
    public void showsTextsAndTheRightButtonAnswersAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogWithButtons dialog = open(new DialogWithButtons(activity));
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertEquals("Left", dialog.mLeftButton.getText().toString());
        assertEquals("Right", dialog.mRightButton.getText().toString());

        // The right click records "right", keeps OK in mDialogResult and dismisses the dialog.
        dialog.mRightButton.performClick();
        assertEquals(List.of("right"), clicks);
        assertEquals(DialogResult.OK, dialog.mDialogResult);
        assertFalse(dialog.isShowing());
    }

    /** A dialog that must not close on a button (the anti-addiction one) stays until the close icon. */
    @Test
    public void staysOpenWhenTheButtonMayNotClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogWithButtons dialog = open(new DialogWithButtons(activity) {
            // Returning false keeps the dialog open after a left click.
            protected boolean isCloseDialogWhenLeftBtnClick() { return false; }
        });
        dialog.mLeftButton.performClick();
        assertEquals(List.of("left"), clicks);
        assertTrue(dialog.isShowing());
        // The close icon dismisses without calling the listener, so clicks still holds only
        // "left".
        dialog.mBtnClose.performClick();
        assertEquals(List.of("left"), clicks);
        assertFalse(dialog.isShowing());
    }
}
