/*
 * Maps each three-button dialog style to three R.color resource IDs, one text color per button,
 * read back through the left, middle and right getters.
 */
package com.dialog.theme;

import com.dialog.R;

public enum DialogThreeButtonTheme {
    Vertical_Default(R.color.theme_default_lv,R.color.theme_default_lv,R.color.transparent_alpha_dd),
    // 第一个红色 第二个绿色 第三个灰色
    Vertical_Confirm(R.color.hong_ff6868,R.color.theme_default_lv,R.color.transparent_alpha_dd),
    Vertical_Red_Red_Gray(R.color.hong_ff6868,R.color.hong_ff6868,R.color.transparent_alpha_dd),
    Vertical_Green_Red_Gray(R.color.theme_default_lv,R.color.hong_ff6868,R.color.transparent_alpha_dd);


    private int mLeftBtnTextColor;

    private int mMiddleBtnTextColor;

    private int mRightBtnTextColor;

    public int getLeftBtnTextColor() {
        return mLeftBtnTextColor;
    }

    public int getMiddleBtnTextColor() {
        return mMiddleBtnTextColor;
    }

    public int getRightBtnTextColor() {
        return mRightBtnTextColor;
    }



    /**
     * Argument order fixes which button gets which color, and all four constants share the same
     * right color.
     */
    DialogThreeButtonTheme(int leftBtnTextColor, int middleBtnTextColor, int rightBtnTextColor) {
        mLeftBtnTextColor = leftBtnTextColor;
        mMiddleBtnTextColor = middleBtnTextColor;
        mRightBtnTextColor = rightBtnTextColor;
    }
}
