/*
 * Cancels its DebugModeDialog on click and clears the dialog controller's held value.
 */
package cn.m4399.analy;

import android.view.View;

/**
 * Cancel click listener
 */
public final class CancelClickListener implements View.OnClickListener {
    public final DebugModeDialog owner;

    public CancelClickListener(DebugModeDialog dlg) {
        owner = dlg;
    }

    @Override
    public final void onClick(View v) {
        TextHolder tmp = owner.dialogController;
        // With no controller set, the click does nothing and the dialog is left as it is.
        if (tmp == null) return;

        owner.cancel();
        tmp.value = null;
    }
}
