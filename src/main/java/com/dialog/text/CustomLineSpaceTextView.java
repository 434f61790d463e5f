/*
 * A TextView that trims the extra line spacing under its last line from its measured height and
 * remembers the trimmed amount. getSpaceExtra measures that gap from the current layout, and
 * onMeasure subtracts it after the normal measure pass.
 */
package com.dialog.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomLineSpaceTextView extends TextView{

    private Rect mRect = new Rect();

    private int mLinespaceExtra;

    public CustomLineSpaceTextView(Context context) {
        this(context, null);
    }

    public CustomLineSpaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLineSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 最后一行底部多出的行间距
     */
    public int getSpaceExtra(){
        int lastLineIndex = getLineCount() - 1;
        if(lastLineIndex >= 0 ){
            Layout layout = getLayout();
            int baseline = getLineBounds(lastLineIndex, mRect);
            // Trims only when the text height exactly fills the space inside the padding; when the
            // height is fixed or clipped, the gap is left alone and 0 is returned.
            if(getMeasuredHeight() - getPaddingTop() - getPaddingBottom() == layout.getHeight()){
                int descent = layout.getPaint().getFontMetricsInt().descent;
                // This is the gap between the line box bottom and the glyph descent; for example,
                // bottom 100, baseline 80 and descent 8 give 12 px.
                return mRect.bottom - (baseline + descent);
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int textExtraPadding = getSpaceExtra();
        mLinespaceExtra = textExtraPadding;
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight()-textExtraPadding);
    }

    public int getLinespaceExtra() {
        return mLinespaceExtra;
    }

    public void setLinespaceExtra(int linespaceExtra) {
        mLinespaceExtra = linespaceExtra;
    }
}
