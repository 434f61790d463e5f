/*
 * Shows a cancelable single-choice list. The constructor only inflates the root layout;
 * setDialogContent fills its radio group and sets it as the content. Each option becomes a radio
 * button tagged with its index, with 1-pixel dividers between options. A tap dismisses the dialog
 * and passes that index to the listener.
 */
package com.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 带单选框列表的Dialog
 */

public class DialogWithSingleCheckBox extends CommonBaseDialog {
    private View mTopView;

    public DialogWithSingleCheckBox(Context context) {
        super(context, R.style.Theme_Dialog);
        initView();
    }

    private void initView() {
        mTopView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_dialog_single_checkbox_with_button, null);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Buttons are appended without clearing the group, so a second call on the same dialog lists
     * the options twice. defaultChoice and disableChoice are zero-based indexes: a value outside
     * 0..length-1 matches nothing, and -1 disables no option.
     */
    public void setDialogContent(String[] arrays,int defaultChoice,int disableChoice,final OnListDialogItemClickListener listener){
        RadioGroup radioGroup = (RadioGroup) mTopView.findViewById(R.id.radio_group);
        for(int i=0;i<arrays.length;i++){
            final RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_view_dialog_single_checkbox_cell,null);
            radioButton.setText(arrays[i]);
            // The index is stored as a boxed Integer and unboxed again in the click handler.
            radioButton.setTag(i);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the listener runs, so the callback happens
                    // while it is already closing.
                    dismiss();
                    listener.onListDialogItemClick((int)radioButton.getTag());
                }
            });
            ViewGroup.LayoutParams layoutParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButton,layoutParams);
            if (i == defaultChoice){
                radioButton.setChecked(true);
            }
            if (disableChoice != -1 && i == disableChoice){
                radioButton.setEnabled(false);
            }
            // With three options, dividers follow the first and second only, never the last.
            if (i != arrays.length - 1){
                final View divider = new View(getContext());
                divider.setBackgroundResource(R.color.hui_959595);
                ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
                radioGroup.addView(divider,params);
            }
        }
        setContentView(mTopView);
    }

    public interface OnListDialogItemClickListener{
        void onListDialogItemClick(int index);
    }
}
