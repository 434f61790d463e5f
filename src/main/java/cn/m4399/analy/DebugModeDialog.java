/*
 * Shows a small confirm dialog with a title and two buttons, each wired to its own listener class.
 * The window is sized to 270 by 160 dp with a rounded background of 7 dp corners. Both buttons
 * share one pressed-state style from createSelectorBackground.
 */
package cn.m4399.analy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public final class DebugModeDialog extends Dialog {
    public TextHolder dialogController;

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(1);
        setContentView(R.layout.analytics_debug_mode_dialog_content);
        ((TextView) findViewById(R.id.analytics_debug_mode_title)).setText("调试模式");
        TextView textView = (TextView) findViewById(R.id.analytics_debug_mode_cancel);
        textView.setText("取消");
        textView.setOnClickListener(new CancelClickListener(this));
        TextView textView2 = (TextView) findViewById(R.id.analytics_debug_mode_track);
        textView2.setText("开启");
        textView2.setOnClickListener(new SessionCancelListener(this));
        // Each button gets its own drawable from a separate call instead of sharing one instance.
        textView.setBackground(createSelectorBackground());
        textView2.setBackground(createSelectorBackground());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Converts dp to pixels with rounding: at density 2.0, 270 × 2 + 0.5 = 540.5, which
            // the cast truncates to 540. The height works the same way with 160.
            attributes.width = (int) ((270.0f * getContext().getResources().getDisplayMetrics().density) + 0.5f);
            attributes.height = (int) ((160.0f * getContext().getResources().getDisplayMetrics().density) + 0.5f);
            window.setAttributes(attributes);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(0);
            gradientDrawable.setColor(-1);
            // 7 dp at density 2.0 gives 14.5, truncated to 14 pixels.
            gradientDrawable.setCornerRadius((int) ((getContext().getResources().getDisplayMetrics().density * 7.0f) + 0.5f));
            window.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * StateListDrawable uses the first entry whose state set matches. The grey entry for the
     * listed state therefore has to come before the empty set, which matches every state and
     * supplies the default background.
     */
    public static StateListDrawable createSelectorBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(Color.parseColor("#dddddd"));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(0);
        gradientDrawable2.setColor(-1);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{16842919}, gradientDrawable);
        stateListDrawable.addState(new int[0], gradientDrawable2);
        return stateListDrawable;
    }

    public DebugModeDialog(Context context) {
        super(context);
    }
}
