/*
 * Builds an option sheet anchored to the bottom of the screen. Each show call clears the list and
 * inflates one row per model, using the model's id as the row's view id. It inserts an 8dp divider
 * wherever the group id differs from the previous model's. An IOptionModel row gets its logo from
 * a drawable resource, and an IOptionNetworkModel row gets it from a caller-supplied loader. A tap
 * reports the row id to the listener without dismissing the dialog. initView sets the window
 * position, animation and outside-touch cancel once, and subclasses can swap the layout through
 * getLayoutId.
 */
package com.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.DensityUtils;
import com.dialog.utils.TextViewUtils;

import java.util.ArrayList;

/**
 * 从底部升起的选项框，需要配合IOptionBaseModel使用
 */

public class DialogWithOptions extends BaseDialog implements View.OnClickListener {
    protected TextView mTvTitle;
    private LinearLayout mLLOpions;
    private OnOptionItemClickListener mListener;

    public DialogWithOptions(Context context) {
        super(context, R.style.Theme_Dialog);
        initView();
    }



    public void setOnOptionItemClickListener(OnOptionItemClickListener listener){
        mListener = listener;
    }

    /**
     * @param title
     * @param options 选项的集合
     */
    public void show(String title, ArrayList<IOptionModel> options) {
        show(title, options, null);
    }

    /**
     * @param title
     * @param options 选项的集合
     * @param loader  需要显示网络图片时loader不能为空
     */
    public <T extends IOptionBaseModel> void show(String title, ArrayList<T> options, DialogWithOptions.IOptionNetworkLogoLoader loader) {
        // A null list shows nothing. An empty list still shows the dialog, with only the title.
        if (options == null) {
            return;
        }

        // The title is rendered as HTML when non-empty and hidden otherwise, so a blank title
        // takes no space.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.VISIBLE);
            TextViewUtils.setViewHtmlText(mTvTitle, title);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

        // Clearing first lets the same dialog be shown again with a different list without old
        // rows piling up.
        mLLOpions.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            IOptionBaseModel optionModel = options.get(i);
            // Only neighbours are compared: groups 1,1,2,1 produce two dividers, one before the
            // third row and one before the fourth. Rows of one group must therefore be adjacent to
            // stay together.
            if (i != 0 && optionModel.getGroupId() != options.get(i - 1).getGroupId()) {
                //需要添加间隔条
                final View divideLineView = new View(getContext());
                divideLineView.setBackgroundColor(getContext().getResources().getColor(R.color.hui_f5f5f5));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 8));
                mLLOpions.addView(divideLineView, layoutParams);
            }

            final View optionView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_dialog_option_item, null);
            // The listener receives exactly this id, so two models with the same id cannot be told
            // apart on click.
            optionView.setId(optionModel.getId());
            optionView.setOnClickListener(this);

            ImageView ivLogo = (ImageView) optionView.findViewById(R.id.iv_logo);
            TextView tvOptionName = (TextView) optionView.findViewById(R.id.tv_content);
            TextViewUtils.setViewHtmlText(tvOptionName, optionModel.getText());
            // A model of neither subtype, or a network model shown with a null loader, gets no
            // logo set here.
            if (optionModel instanceof IOptionModel) {
                ivLogo.setImageResource(((IOptionModel) optionModel).getLogoId());
            } else if (optionModel instanceof IOptionNetworkModel){
                final String logoUrl = ((IOptionNetworkModel) optionModel).getLogo();
                if (loader != null) {
                    loader.loadLogo(logoUrl, ivLogo);
                }
            }

            mLLOpions.addView(optionView);
        }

        // Calls BaseDialog's show directly rather than this class's overloads.
        super.show();
    }

    public void onClick(View view) {
        if (mListener != null){
            mListener.onItemClick(view.getId());
        }
    }

    /**
     * An overriding layout must still contain tv_title and ll_options, since initView looks both
     * up and show uses them.
     */
    protected int getLayoutId(){
        return R.layout.dialog_view_dialog_with_options;
    }


    protected void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        mTvTitle = view.findViewById(R.id.tv_title);
        mLLOpions = view.findViewById(R.id.ll_options);

        // A minimum width far beyond any screen makes the content stretch to the full width the
        // window allows.
        view.setMinimumWidth(10000);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Bottom gravity anchors the sheet to the lower edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);
        // The animation style is resolved by name at runtime and comes back as id 0 if the app
        // defines no such style.
        dialogWindow.setWindowAnimations(getContext().getResources().getIdentifier("Social_Share_Dialog_Animations", "style", getContext().getPackageName()));

        setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    /**
     * Option whose logo is a drawable resource id taken as-is by show.
     */
    public static class OptionModel implements IOptionModel {
        int mGroupId;
        int mId;
        int mLogoId;
        String mText;

        public OptionModel(int groupId, int id, int logoId, String text) {
            mGroupId = groupId;
            mId = id;
            mLogoId = logoId;
            mText = text;
        }


        @Override
        public int getGroupId() {
            return mGroupId;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public int getLogoId() {
            return mLogoId;
        }

        @Override
        public String getText() {
            return mText;
        }
    }

    /**
     * Option whose logo string is handed unchanged to the loader passed to show.
     */
    public static class OptionNetworkModel implements IOptionNetworkModel {
        int mGroupId;
        int mId;
        String mLogo;
        String mText;

        public OptionNetworkModel(int groupId, int id, String logo, String text) {
            mGroupId = groupId;
            mId = id;
            mLogo = logo;
            mText = text;
        }

        @Override
        public String getLogo() {
            return mLogo;
        }

        @Override
        public int getGroupId() {
            return mGroupId;
        }

        @Override
        public int getId() {
            return mId;
        }


        @Override
        public String getText() {
            return mText;
        }
    }

    public interface IOptionNetworkModel extends IOptionBaseModel {
        String getLogo();
    }

    public interface IOptionModel extends IOptionBaseModel {
        int getLogoId();
    }

    /**
     * The fields the show loop reads: the group id decides dividers, the id becomes the row view
     * id and click value, and the text is rendered as HTML.
     */
    public interface IOptionBaseModel {
        int getGroupId();

        int getId();

        String getText();
    }

    public interface OnOptionItemClickListener {
        void onItemClick(int itemId);
    }


    /**
     * Called once per network row during show, on the thread that called show. It must set the
     * image on the given view itself.
     */
    public interface IOptionNetworkLogoLoader {
        void loadLogo(String logoUrl, ImageView ivLogo);
    }
}
