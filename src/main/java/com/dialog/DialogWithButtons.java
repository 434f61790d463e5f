/*
 * A dialog built on the common frame, with a title/message area, a top content slot, a close
 * button, and either one button or a left/right pair with loading spinners. Each show or
 * showDialog overload funnels into setContent, which picks the text layout from which strings are
 * non-empty, and then into the base show path or the blocking showDialog. Button clicks set
 * mDialogResult, from a default or from the registered listener, and dismiss unless a subclass
 * hook says otherwise. Registering a listener or applying a theme also chooses which button layout
 * is visible.
 */
package com.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dialog.theme.DialogOneButtonTheme;
import com.dialog.theme.DialogTwoButtonTheme;
import com.framework.utils.DensityUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class DialogWithButtons extends CommonBaseDialog implements View.OnClickListener {

    /**
     * 关闭当前弹框的按钮
     */
    protected ImageButton mBtnClose;

    /**
     * 弹框内容标题
     */
    protected TextView mDialogTitle;
    /**
     * 弹框提示文字
     */
    protected TextView mDialogMsg;
    /**
     * Single text area used when only one of title and message is given.
     */
    protected TextView mDialogContent;
    /**
     * Wraps mDialogMsg; shown only together with the title.
     */
    protected View mDialogMsgContainer;
    /**
     * 只有一个按钮
     */
    protected Button mBtnOne;

    /**
     * 左边的按钮
     */
    protected Button mLeftButton;
    /**
     * 右边的按钮
     */
    protected Button mRightButton;

    /**
     * 左边按钮的加载状态
     */
    protected ProgressWheel mPbLeftBtnLoading;
    /**
     * 右边按钮的加载状态
     */
    protected ProgressWheel mPbRightBtnLoading;

    protected View buttonSplitView;

    protected LinearLayout mLayoutTwoButton;

    /**
     * dialog中顶部的view
     */
    protected LinearLayout mDialogContentTop;

    /**
     * Setting this switches the layout to two buttons; its return values become mDialogResult.
     */
    protected OnDialogTwoHorizontalBtnsClickListener mOnDialogTwoHorizontalBtnsClickListener;

    /**
     * Setting this switches the layout to one button.
     */
    protected OnDialogOneButtonClickListener mOnDialogOneButtonClickListener;

    /**
     * The super constructor installs the common frame first; this class's private initView then
     * inflates the button layout into it. Private methods are not overridden, so both initView
     * methods run.
     */
    public DialogWithButtons(Context context) {
        super(context, R.style.Theme_Dialog);
        initView();
    }

    public DialogWithButtons(Context context, int theme) {
        super(context, theme);
        initView();
    }

    /**
     * Both the frame and the button layout are inflated from the inside context, while the outside
     * context owns the window.
     */
    public DialogWithButtons(Context outside, Context inside) {
        super(outside, R.style.Theme_Dialog, inside);
        initView1(inside);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_dialog_with_buttons, null);

        mDialogContentTop = (LinearLayout) view.findViewById(R.id.ll_dialog_content_top);

        mBtnClose = (ImageButton) view.findViewById(R.id.btn_close);
        buttonSplitView = view.findViewById(R.id.v_split_button);

        mBtnOne = (Button) view.findViewById(R.id.btn_one);
        mLayoutTwoButton = (LinearLayout) view.findViewById(R.id.ll_two_buttons);
        mLeftButton = (Button) view.findViewById(R.id.btn_dialog_horizontal_left);
        mRightButton = (Button) view.findViewById(R.id.btn_dialog_horizontal_right);

        mPbRightBtnLoading = (ProgressWheel) view.findViewById(R.id.pb_dialog_horizontal_right_loading);
        mPbLeftBtnLoading = (ProgressWheel) view.findViewById(R.id.pb_dialog_horizontal_left_loading);

        mBtnClose.setOnClickListener(this);
        mBtnOne.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);

        mDialogTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        mDialogMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        mDialogMsgContainer = view.findViewById(R.id.msg_text_Container);
        mDialogContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        // Goes through CommonBaseDialog.setContentView, so the view is added inside the shared
        // frame.
        setContentView(view);
    }

    private void initView1(Context inside) {
        View view = LayoutInflater.from(inside).inflate(R.layout.dialog_view_dialog_with_buttons, null);

        mDialogContentTop = (LinearLayout) view.findViewById(R.id.ll_dialog_content_top);

        mBtnClose = (ImageButton) view.findViewById(R.id.btn_close);
        buttonSplitView = view.findViewById(R.id.v_split_button);

        mBtnOne = (Button) view.findViewById(R.id.btn_one);
        mLayoutTwoButton = (LinearLayout) view.findViewById(R.id.ll_two_buttons);
        mLeftButton = (Button) view.findViewById(R.id.btn_dialog_horizontal_left);
        mRightButton = (Button) view.findViewById(R.id.btn_dialog_horizontal_right);

        mPbRightBtnLoading = (ProgressWheel) view.findViewById(R.id.pb_dialog_horizontal_right_loading);
        mPbLeftBtnLoading = (ProgressWheel) view.findViewById(R.id.pb_dialog_horizontal_left_loading);

        mBtnClose.setOnClickListener(this);
        mBtnOne.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);

        mDialogTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        mDialogMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        mDialogMsgContainer = view.findViewById(R.id.msg_text_Container);
        mDialogContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        setContentView(view);
    }

    /**
     * 向顶部区域添加内容，顶部外边距为20dp
     */
    public void setDialogContent(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        // Twenty dp converted to pixels by DensityUtils.dip2px for the current context.
        lp.setMargins(0, DensityUtils.dip2px(getContext(), 20f), 0, 0);
        mDialogContentTop.addView(view, lp);
    }

    /**
     * 向顶部区域添加内容，顶部外边距由调用方指定
     */
    public void setDialogContent(View view, int topHeight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, topHeight, 0, 0);
        mDialogContentTop.addView(view, lp);
    }

    /**
     * 当内容里面需要把dialog的所有布局包括内边距都控制的时候，就使用此方法
     */
    public void setContentWithoutTitle(View view) {
        // Hides the close button and strips the top area's padding and children, so the given view
        // controls that whole region.
        mBtnClose.setVisibility(View.GONE);
        mDialogContentTop.setPadding(0, 0, 0, 0);
        mDialogContentTop.removeAllViews();
        mDialogContentTop.addView(view, 0);
    }

    /**
     * 设置是否显示右上角的关闭按钮
     */
    public void setIsShowBtnClose(boolean isShowClose) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        mBtnClose.setVisibility(isShowClose ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 启动右边按钮的加载动画
     */
    public void startRightBtnLoading() {
        // The button becomes GONE while the wheel shows, so it cannot be clicked again until
        // stopRightBtnLoading.
        mPbRightBtnLoading.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.GONE);
    }

    /**
     * 结束右边按钮的加载动画
     */
    public void stopRightBtnLoading() {
        mPbRightBtnLoading.setVisibility(View.GONE);
        mRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 启动左边按钮的加载动画
     */
    public void startLeftBtnLoading() {
        mPbLeftBtnLoading.setVisibility(View.VISIBLE);
        mLeftButton.setVisibility(View.GONE);
    }

    /**
     * 结束左边按钮的加载动画
     */
    public void stopLeftBtnLoading() {
        mPbLeftBtnLoading.setVisibility(View.GONE);
        mLeftButton.setVisibility(View.VISIBLE);
    }

    /**
     * 左边按钮点击后，Dialog是否关闭
     */
    protected boolean isCloseDialogWhenLeftBtnClick() {
        // Subclasses return false to keep the dialog open after the click, for example while a
        // loading spinner runs.
        return true;
    }

    /**
     * 右边按钮点击后，Dialog是否关闭
     */
    protected boolean isCloseDialogWhenRightBtnClick() {
        return true;
    }

    /**
     * 一个按钮点击后，Dialog是否关闭
     */
    protected boolean isCloseDialogWhenOneBtnClick() {
        return true;
    }

    public interface OnDialogTwoHorizontalBtnsClickListener {

        DialogResult onLeftBtnClick();

        DialogResult onRightBtnClick();
    }

    public interface OnDialogOneButtonClickListener {

        DialogResult onButtonClick();

    }

    @Override
    public void onClick(View v) {
        // The close button dismisses without touching mDialogResult, so showDialog returns
        // whatever was stored before, possibly null.
        if (v == mBtnClose) {
            this.dismiss();
        } else if (v == mBtnOne) {
            // Defaults to Cancel when no listener is set; otherwise the listener's return value is
            // used as is.
            mDialogResult = DialogResult.Cancel;
            if (mOnDialogOneButtonClickListener != null) {
                mDialogResult = mOnDialogOneButtonClickListener.onButtonClick();
            }
            if (isCloseDialogWhenOneBtnClick()) {
                this.dismiss();
            }
        } else if (v == mLeftButton) {
            mDialogResult = DialogResult.Cancel;
            if (mOnDialogTwoHorizontalBtnsClickListener != null) {
                mDialogResult = mOnDialogTwoHorizontalBtnsClickListener.onLeftBtnClick();
            }
            if (isCloseDialogWhenLeftBtnClick()) {
                this.dismiss();
            }
        } else if (v == mRightButton) {
            // The right button defaults to OK, unlike the other two buttons.
            mDialogResult = DialogResult.OK;
            if (mOnDialogTwoHorizontalBtnsClickListener != null) {
                mDialogResult = mOnDialogTwoHorizontalBtnsClickListener.onRightBtnClick();
            }
            if (isCloseDialogWhenRightBtnClick()) {
                this.dismiss();
            }
        }

    }

    /**
     * 单按钮主题
     */
    public void setDialogOneButtomTheme(DialogOneButtonTheme theme) {
        // The theme supplies color resource ids, resolved here; applying the theme also switches
        // to the one-button layout.
        mBtnOne.setTextColor(getContext().getResources().getColor(theme.getOneBtnTextColor()));
        setButtonsNum(1);
    }

    /**
     * 双按钮主题
     */
    public void setDialogTwoButtomTheme(DialogTwoButtonTheme theme) {
        mLeftButton.setTextColor(getContext().getResources().getColor(theme.getLeftBtnTextColor()));
        mRightButton.setTextColor(getContext().getResources().getColor(theme.getRightBtnTextColor()));
        setButtonsNum(2);
    }

    //region show 方法

    public void show(String title) {
        // String form defaults: message empty, left button uses R.string.cancel, right uses
        // R.string.confirm.
        show(title, "", getContext().getString(R.string.cancel), getContext().getString(R.string.confirm));
    }

    public DialogResult showDialog(String title) {
        return showDialog(title, "", getContext().getString(R.string.cancel), getContext().getString(R.string.confirm));
    }

    public void show(int title) {
        // Id 0 means "no message", so show(R.string.x) puts the title alone in the content area.
        show(title, 0, R.string.cancel, R.string.confirm);
    }

    public DialogResult showDialog(int title) {
        return showDialog(title, 0, R.string.cancel, R.string.confirm);
    }

    public DialogResult showDialog(String title, String msg) {
        return showDialog(title, msg, getContext().getString(R.string.cancel), getContext()
                .getString(R.string.confirm));
    }

    public void show(String title, String msg) {
        show(title, msg, getContext().getString(R.string.cancel), getContext().getString(R.string.confirm));
    }

    public DialogResult showDialog(int title, int msg) {
        return showDialog(title, msg, R.string.cancel, R.string.confirm);
    }

    public void show(int title, int msg) {
        show(title, msg, R.string.cancel, R.string.confirm);
    }

    public DialogResult showDialog(int title, int msg, int leftText) {
        return showDialog(title, msg, leftText, 0);
    }

    public void show(int title, int msg, int leftText) {
        show(title, msg, leftText, 0);
    }

    public DialogResult showDialog(String title, String msg, String leftText) {
        return showDialog(title, msg, leftText, "");
    }

    public void show(String title, String msg, String leftText) {
        show(title, msg, leftText, "");
    }

    public DialogResult showDialog(int title, int msg, int leftText,
                                   int rightText) {
        // Ids that are not positive become empty strings. For example showDialog(t, 0, c, 0)
        // leaves the message empty and the right button blank.
        return showDialog(title > 0 ? getContext().getString(title) : "", msg > 0 ? getContext().getString(msg) : "",
                          leftText > 0 ? getContext().getString(leftText) : "",
                          rightText > 0 ? getContext().getString(rightText) : "");
    }

    public void show(int title, int msg, int leftText, int rightText) {
        show(title > 0 ? getContext().getString(title) : "", msg > 0 ? getContext().getString(msg) : "",
             leftText > 0 ? getContext().getString(leftText) : "", rightText > 0 ? getContext().getString(rightText) :
                     "");
    }

    public DialogResult showDialog(String title, String msg, String leftText, String rightText) {
        // Text is applied even when BaseDialog.showDialog then refuses to show and returns Cancel.
        setContent(title, msg, leftText, rightText);
        return super.showDialog();
    }

    public void show(String title, String msg, String leftText, String rightText) {
        setContent(title, msg, leftText, rightText);
        // super.show resolves to CommonBaseDialog.show, which sizes the window first.
        super.show();
    }

    private void setContent(String title, String msg, String leftText, String rightText) {
        // Title and message both set: both are shown as HTML. Neither set: all text areas are
        // hidden. Exactly one set: it goes into the single content area.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(msg)) {
            // 标题和提示消息都有
            mDialogTitle.setVisibility(View.VISIBLE);
            mDialogMsgContainer.setVisibility(View.VISIBLE);
            mDialogContent.setVisibility(View.GONE);
            mDialogTitle.setText(Html.fromHtml(title));
            mDialogMsg.setText(Html.fromHtml(msg));
        } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(msg)){
            // 都没有
            mDialogTitle.setVisibility(View.GONE);
            mDialogMsgContainer.setVisibility(View.GONE);
            mDialogContent.setVisibility(View.GONE);
        } else {
            // 只有一个，显示在内容区域
            mDialogTitle.setVisibility(View.GONE);
            mDialogMsgContainer.setVisibility(View.GONE);
            mDialogContent.setVisibility(View.VISIBLE);
            // Example: title empty and msg "Done" puts "Done" in mDialogContent.
            String content = TextUtils.isEmpty(title) ? msg : title;
            mDialogContent.setText(Html.fromHtml(content));
        }
        // The single button and the left button share leftText; only one of them is visible at a
        // time.
        mBtnOne.setText(leftText);
        mLeftButton.setText(leftText);
        mRightButton.setText(rightText);
    }
    //endregion

    protected void setButtonsNum(int num) {
        // Any value other than 1 selects the two-button layout.
        if (num == 1) {
            mBtnOne.setVisibility(View.VISIBLE);
            mLayoutTwoButton.setVisibility(View.GONE);
        } else {
            mBtnOne.setVisibility(View.GONE);
            mLayoutTwoButton.setVisibility(View.VISIBLE);
        }
    }

    public void setOnDialogTwoHorizontalBtnsClickListener(OnDialogTwoHorizontalBtnsClickListener listener) {
        mOnDialogTwoHorizontalBtnsClickListener = listener;
        // The layout follows whichever listener setter or theme method ran last.
        setButtonsNum(2);
    }

    public void setOnDialogOneButtonClickListener(OnDialogOneButtonClickListener listener) {
        mOnDialogOneButtonClickListener = listener;
        setButtonsNum(1);
    }
}
