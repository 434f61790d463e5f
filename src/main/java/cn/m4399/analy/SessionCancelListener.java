package cn.m4399.analy;

import android.view.View;

/**
 * The debug dialog's "开启" button: closes the dialog like CancelClickListener, then asks the
 * server to turn debug mode on for the held session.
 */
public final class SessionCancelListener implements View.OnClickListener {
    public final DebugModeDialog owner;

    public SessionCancelListener(DebugModeDialog dlg) {
        owner = dlg;
    }

    @Override
    public final void onClick(View v) {
        TextHolder tmp = owner.dialogController;
        if (tmp == null) return;
        owner.cancel();
        new EventFilterRequest(tmp.value).sendFilterQuery();
        tmp.value = null;
    }
}
