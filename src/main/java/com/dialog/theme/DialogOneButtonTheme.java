/*
 * Maps each single-button dialog style to the R.color resource ID for its button text, which is an
 * ID rather than a resolved color.
 */
package com.dialog.theme;

import com.dialog.R;

public enum DialogOneButtonTheme {
    Default(R.color.theme_default_lv),Default_3387_Red(R.color.hong_ff4f5b);

    private int mOneBtnTextColor;

    public int getOneBtnTextColor() {
        return mOneBtnTextColor;
    }


    DialogOneButtonTheme(int oneBtnTextColor) {
        mOneBtnTextColor = oneBtnTextColor;
    }
}
