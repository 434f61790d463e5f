/*
 * Sizes a wrapper around a single CustomLineSpaceTextView. Its height drops the line spacing below
 * the last line and adds a small allowance when the text contains ImageSpan images. onMeasure
 * measures the child, computes that height and keeps the allowance in imageSpanBottom, and
 * onLayout then stretches the child over the measured size.
 */
package com.dialog.text;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.utils.DensityUtils;

/**
 * 自适应间距容器
 */
public class CustomLineSpaceContainer extends ViewGroup {

    public CustomLineSpaceContainer(Context context, AttributeSet arrts) {
        super(context, arrts);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes at least one child, and that child 0 is a CustomLineSpaceTextView; any other
        // view fails the casts below.
        TextView child = (TextView) getChildAt(0);
        child.measure(widthMeasureSpec, heightMeasureSpec);
        // Subtracts whatever gap the child still reports, after the child's own onMeasure has
        // already removed its trailing gap.
        int linespaceExtra = ((CustomLineSpaceTextView)child).getSpaceExtra();
        CharSequence text = child.getText();
        // The value is reset on every measure pass, so plain text carries no image allowance.
        imageSpanBottom = 0;
        if (text instanceof Spanned) {//含图片时底部额外留出空间
            Spanned charSequence = Spanned.class.cast(text);
            int length = charSequence.length();
            ImageSpan[] spans = charSequence.getSpans(0, length, ImageSpan.class);
            if (spans.length > 0) {
                // Any number of image spans gives the same fixed 1.5 dp allowance, scaled to
                // pixels by DensityUtils.
                imageSpanBottom = DensityUtils.dip2px(getContext(), 1.5f);
            }
        }
        setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight() - linespaceExtra + imageSpanBottom);
        //父布局的右内边距改用本控件的右内边距
        if (imageSpanBottom > 0) {
            ViewGroup parent = (ViewGroup) getParent();
            // Only the right padding changes; the parent must be a ViewGroup or the cast above
            // fails.
            parent.setPadding(parent.getPaddingLeft(), parent.getPaddingTop(), getPaddingRight(), parent.getPaddingBottom());
        }
    }

    private int imageSpanBottom;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        child.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
