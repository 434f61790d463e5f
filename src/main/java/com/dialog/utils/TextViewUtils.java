/*
 * Static helpers that fill TextViews with HTML, plain, colored or resized text and show or hide
 * the view depending on whether there is content. Others set one compound drawable, cap input
 * length and copy text to the clipboard. The text setters return early on a null view, while the
 * drawable, length and clipboard helpers do not check their arguments.
 */
package com.dialog.utils;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * TextView相关工具类
 */
public class TextViewUtils  {

    //设置html文本（\n为进行换行）
    public static void setViewHtmlText(TextView textview, CharSequence text) {
        if (textview == null) return;
        if (!TextUtils.isEmpty(text)) {
            String unicode = text.toString();
            // Html.fromHtml treats a raw newline as whitespace, so each one becomes a break tag;
            // for example, "a\nb" renders on two lines.
            unicode = unicode.replace("\n", "<br/>");
            textview.setText(Html.fromHtml(unicode));
        } else {
            textview.setText("");
        }
    }



    /**
     * 设置Text文本，如果text为空，这隐藏TextView控件
     */
    public static void setViewText(Context context, TextView textview, CharSequence text) {
        if (textview == null) return;
        if (TextUtils.isEmpty(text)) {
            // Empty or null text hides the view instead of clearing it, so the previous text stays
            // set.
            textview.setVisibility(View.GONE);
        } else {
            textview.setText(text);
            textview.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置Text文本，如果StringId为0，这隐藏TextView控件
     */
    public static void setViewText(TextView textview, int StringId) {
        if (textview == null) return;
        // 0 is never a valid resource ID, so it is taken to mean no text.
        if (StringId == 0) {
            textview.setVisibility(View.GONE);
        } else {
            textview.setText(StringId);
            textview.setVisibility(View.VISIBLE);
        }
    }

    /** 设置TextView某处文字颜色 */
    public static void setTextViewColor(TextView viewWithText, String text, int color, int from, int to) {
        if (viewWithText == null ) return;
        if(text.equals("") || color == 0 ) return;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // from and to are character offsets with from <= to <= text.length(), and
        // SpannableStringBuilder throws on an out-of-range span.
        style.setSpan(new ForegroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewWithText.setText(style);
        viewWithText.setVisibility(View.VISIBLE);
    }


    /** 设置TextView某处文字大小 */
    public static void setTextViewSize(TextView viewWithText, String text, int textSize, int from, int to) {
        if (viewWithText == null ) return;
        if(text.equals("") || textSize == 0 ) return;
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The true flag makes textSize a dip value rather than pixels.
        style.setSpan(new AbsoluteSizeSpan(textSize,true), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewWithText.setText(style);
        viewWithText.setVisibility(View.VISIBLE);
    }

    public static void setDrawableLeft(TextView viewWithText, int res) {
        // Passing 0 for the other three sides clears any drawable already set there.
        viewWithText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    public static void setDrawableTop(TextView viewWithText, int res) {
        viewWithText.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
    }

    /**
     * 设置TextView右侧图标
     */
    public static void setDrawableRight(TextView viewWithText, int res) {
        viewWithText.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }

    /**
     * 设置最大输入文字数量
     */
    public void setEditMaxNum(TextView tv, int maxNum) {
        // Replaces any filters already on the view with this single length limit.
        tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
    }

    public static void copyTextToSystem(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);

    }

}
