/*
 * A ScrollView whose measured height is capped at mMaxHeight, which is 282dp by default. Each
 * constructor calls init to set that default in pixels, and onMeasure replaces the parent's height
 * spec with an AT_MOST spec of the cap.
 */
package com.m4399.gamecenter.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithMaxHeight extends ScrollView {

    /**
     * The maximum height in pixels; a value passed to setMaxHeight takes effect at the next
     * measure pass.
     */
    private int mMaxHeight = -1;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
        init(context, null);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    private void init(Context context, AttributeSet attrs) {
        mMaxHeight = dip2px(context, 282);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height spec is discarded, so even an EXACTLY spec taller than the cap
            // becomes at most mMaxHeight.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static int dip2px(Context ctx, float value) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, 282dp at density 2.0 gives 564, and a positive
        // value that would round down to 0 becomes 1.
        int res = (int) (value * scale + 0.5f);
        if (value > 0 && res == 0) {
            res = 1;
        }

        return res;
    }
}
