/*
 * Shows a two-button dialog whose body is a title and a single text field, built on
 * DialogWithButtons. The constructor inflates that body and hands it to the parent with a button
 * theme and a button count of two. showContent then fills the title, text and hint, and calls the
 * parent's show. A click on the left or right button reports to the registered listener, the right
 * one passing the field's current text. Any click then dismisses the dialog.
 */
package com.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dialog.theme.DialogTwoButtonTheme;

/**
 * 带一个输入框
 */

public class DialogWithEditText extends DialogWithButtons implements View.OnClickListener {

    private TextView mDialogTitleView;
    private EditText mEditText;
    private OnDialogOneEditTextClickListener mClickListener;

    public interface OnDialogOneEditTextClickListener {
        void onLeftBtnClick();

        void onRightBtnClick(String strResult);
    }

    /**
     * Lets callers implement only onRightBtnClick, because the left-button callback defaults to
     * doing nothing.
     */
    public static abstract class DialogOneEditTextClickListenerImpl implements OnDialogOneEditTextClickListener {

        public void onLeftBtnClick() {
        }
    }
    /**
     * Compares the view against the parent's button fields to pick the callback. The dialog is
     * dismissed after every click that reaches here, even when no listener is set.
     */
    public void onClick(View view) {
        if (view == mLeftButton) {
            if (mClickListener != null)
                mClickListener.onLeftBtnClick();
        } else if (view == mRightButton) {
            if (mClickListener != null)
                mClickListener.onRightBtnClick(mEditText.getText().toString());
        }
        dismiss();
    }

    private void initView(DialogTwoButtonTheme cb) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_dialog_one_edittext, null);
        mDialogTitleView = view.findViewById(R.id.tv_dialog_title);
        mEditText = view.findViewById(R.id.et_dialog);
        setDialogTwoButtomTheme(cb);
        setButtonsNum(2);
        setDialogContent(view);
    }
    public DialogWithEditText(Context context) {
        this(context, DialogTwoButtonTheme.Horizontal_Default);
    }
    public DialogWithEditText(final Context context, DialogTwoButtonTheme cb) {
        super(context, R.style.Theme_Dialog);
        initView(cb);
    }


    /**
     * 设置最大长度
     * @param maxLength
     */
    public void setEditTextMaxLength(int maxLength){
        // Replaces the whole filter array with this one length limit, so any filters set on the
        // field before are dropped.
        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * 只设置dialog标题和hint
     * @param originalTitle
     * @param defaultHint
     */
    public void showContent(String originalTitle, String defaultHint){
        // Opens with an empty field and uses the cancel and confirm strings as the left and right
        // button labels.
        showContent(originalTitle,"",defaultHint,getContext().getString(R.string.cancel),getContext().getString(R.string.confirm));
    }

    /**
     * 设置属性
     */
    public void showContent(String originalTitle, String defaultText, String defaultHint){
        showContent(originalTitle,defaultText,defaultHint,getContext().getString(R.string.cancel),getContext().getString(R.string.confirm));
    }

    /**
     * 设置属性
     * @param originalTitle
     * @param defaultText
     * @param defaultHint
     * @param leftButtonText
     * @param rightButtonText
     */
    public void showContent(String originalTitle, String defaultText, String defaultHint,String leftButtonText, String rightButtonText) {
        mDialogTitleView.setText(originalTitle);
        mEditText.setText(defaultText);
        // Puts the cursor after the prefilled text; with an empty default text it lands at
        // position 0.
        mEditText.setSelection(mEditText.getText().length());
        mEditText.setHint(defaultHint);
        // The two leading empty strings go to the parent's show, while the title text is already
        // on the inflated view.
        show("", "", leftButtonText, rightButtonText);
    }

    public void setClickListener(OnDialogOneEditTextClickListener clickListener) {
        mClickListener = clickListener;
    }
}
