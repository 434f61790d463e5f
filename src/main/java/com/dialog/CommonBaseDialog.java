/*
 * Gives every subclass a shared outer frame. The constructors first call the beforeInitView hook,
 * then inflate the common layout and install its dialog_root view as the real content view. Later
 * setContentView calls add child views into that frame instead of replacing it. Before every show,
 * the window width is set to a fraction of the shorter screen side, with height wrapping the
 * content.
 */
package com.dialog;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 公共的dialog基类
 */
public abstract class CommonBaseDialog extends BaseDialog {

    /**
     * 公共dialog界面布局的父布局
     */
    private ViewGroup mDialogParent;

    /**
     * 获取Dialog直接setContentView 时的父布局<br/>setContentView时会add到这个布局上
     */
    public ViewGroup getDialogContentParentView() {
        // Null until a constructor has run initView or initView1.
        return mDialogParent;
    }

    /**
     * 获取Dialog布局父布局。(布局最外层)
     *
     * @return 父布局为CardView时返回它，否则返回null
     */
    public CardView getDialogParent() {
        if (mDialogParent instanceof CardView) {
            return (CardView) mDialogParent;
        }
        return null;
    }

    protected static final float WIDTH_SCALE = 0.9f;

    public CommonBaseDialog(Context context) {
        // Fixes the theme to R.style.Theme_Dialog.
        super(context, R.style.Theme_Dialog);
        // beforeInitView runs from the constructor, before any subclass field initialisers.
        // Overrides must not rely on subclass fields.
        beforeInitView();
        initView();
    }

    public CommonBaseDialog(Context context, int theme) {
        super(context, theme);
        beforeInitView();
        initView();
    }

    /**
     * The outside context owns the dialog window; the inside context is used only to inflate the
     * frame layout.
     */
    public CommonBaseDialog(Context outside, int theme, Context inside) {
        super(outside, theme);
        beforeInitView();
        initView1(inside);
    }

    /**
     * 初始化方法，这时候还没有执行setContentView()
     */
    protected void beforeInitView() {
        return;
    }

    private void initView() {
        mDialogParent = (ViewGroup) getRootView(getContext()).findViewById(R.id.dialog_root);
        // 点击dialog外部不可取消
        setCanceledOnTouchOutside(false);
        // Calls the super version directly, because this class's setContentView override would try
        // to add the frame into itself.
        super.setContentView(mDialogParent);
    }

    private void initView1(Context inside) {
        mDialogParent = (ViewGroup) getRootView(inside).findViewById(R.id.dialog_root);
        // 点击dialog外部不可取消
        setCanceledOnTouchOutside(false);
        super.setContentView(mDialogParent);
    }

    private View getRootView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.dialog_view_dialog_common_base, null);
    }

    /**
     * 设置dialog大小,目前适用于dialog大小固定两边留白的类型
     */
    protected void configDialogSize() {
        // Example: a 1080x1920 screen gives min 1080, times 0.9, so the window is 972 px wide; in
        // landscape the height is used as the shorter side.
        int deviceWidth = getDeviceWidthPixelsAbs(getContext());

        int wid = (int) (deviceWidth * getWindowWidthScale());

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lay = window.getAttributes();
            lay.width = wid;
            lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lay);
        }
    }

    /**
     * Subclasses override this to change the 0.9 width fraction.
     */
    protected float getWindowWidthScale() {
        return WIDTH_SCALE;
    }

    /**
     * 获取设备屏幕宽度(取宽高中较小的值)
     */
    public int getDeviceWidthPixelsAbs(Context paramContext) {
        DisplayMetrics metrics = paramContext.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        return widthPixels < heightPixels ? widthPixels : heightPixels;
    }

    @Override
    public void setContentView(View view) {
        // Adds into the frame; a null view is ignored, and repeated calls stack the views.
        if (view != null) {
            mDialogParent.addView(view);
        }
    }

    @Override
    public void show() {
        // 显示的时候进行宽度适配
        configDialogSize();
        super.show();
    }
}
