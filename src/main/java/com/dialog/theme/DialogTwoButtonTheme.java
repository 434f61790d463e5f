package com.dialog.theme;

import com.dialog.R;

/**
 * Maps each two-button horizontal dialog style to the R.color resource IDs for its left and right
 * button text.
 */
public enum DialogTwoButtonTheme {
    Horizontal_Default(R.color.transparent_alpha_dd,R.color.theme_default_lv),  // 默认样式
    Horizontal_Red(R.color.hong_ff6868,R.color.transparent_alpha_dd),   // 确认左红
    Horizontal_Orange(R.color.transparent_alpha_dd,R.color.huang_ff9d11),     // 右边橙色
    Horizontal_3387_RED(R.color.transparent_alpha_dd,R.color.hong_ff4f5b);     // 右边红色


    private int mLeftBtnTextColor;

    private int mRightBtnTextColor;

    public int getLeftBtnTextColor() {
        return mLeftBtnTextColor;
    }

    public int getRightBtnTextColor() {
        return mRightBtnTextColor;
    }

    /**
     * The left color comes first; three of the four constants share one left color, and
     * Horizontal_Red is the only one that puts that color on the right.
     */
    DialogTwoButtonTheme(int leftBtnTextColor, int rightBtnTextColor) {
        mLeftBtnTextColor = leftBtnTextColor;
        mRightBtnTextColor = rightBtnTextColor;
    }
}
