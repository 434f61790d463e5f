/*
 * Shows a dialog that cannot be cancelled and renders HTML text inside a scroll view with a capped
 * height, and the dialog's close icon dismisses it. The constructor inflates the layout from the
 * host context, reads the screen orientation from the dialog context once, and wires the close
 * icon. display sets the text and shows the dialog. configDialogSize, which overrides the base
 * dialog, sizes the window from the screen metrics using the stored orientation.
 */
package com.m4399.gamecenter.fastplay.common.shortcut.view

import android.content.Context
import android.content.res.Configuration
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.dialog.CommonBaseDialog
import com.m4399.gamecenter.fastplay.common.R
import com.m4399.gamecenter.plugin.view.ScrollViewWithMaxHeight

class SuitAgeTipDialog(
        context: Context?,
        dialogTheme: Int,
        hostContext: Context
) : CommonBaseDialog(
        context,
        dialogTheme,
        hostContext
), View.OnClickListener{
    private val isLandscape: Boolean
    private var tvContent: TextView? = null
    private val scrollView: ScrollViewWithMaxHeight

    init {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The layout is inflated with hostContext, so its resources resolve there, while the
        // orientation below comes from the dialog's own context.
        val root = LayoutInflater.from(hostContext)
                .inflate(
                        R.layout.m4399_dialog_suit_age_tip1,
                        null, false)
        tvContent = root.findViewById(R.id.tv_dialog_content)

        val resources = context?.resources
        val configuration = resources?.configuration
        // The orientation is computed once at construction, so a later rotation does not change
        // which sizing branch runs, and a null context counts as portrait.
        isLandscape = configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        root.findViewById<View>(R.id.iv_close)!!.setOnClickListener(this)
        scrollView = root.findViewById(R.id.scrollview_content)!!
        setContentView(root)
    }

    fun display(content: String?) {
        tvContent?.text = Html.fromHtml(content)
        show()
    }

    override fun configDialogSize() {
        val dm = context.resources.displayMetrics
        val width = dm.widthPixels
        val height = dm.heightPixels

        val window = window ?: return
        val attributes = window.attributes
        if (isLandscape) {
            // For example, on a 2400x1080 landscape screen the window is 1008 px wide and the text
            // starts scrolling past 648 px.
            attributes.width = (width * 0.42f).toInt()
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            scrollView.setMaxHeight((height * 0.6f).toInt())
        } else {
            attributes.width = (width * 0.9f).toInt()
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            scrollView.setMaxHeight((height * 0.43f).toInt())
        }
        window.setAttributes(attributes)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
        }
    }
}
