/*
 * Shows a dialog anchored to the bottom of the screen, with HTML text from
 * need_uninstall_box_helper_desc and a close icon that dismisses it. onCreate takes the layout and
 * the text either from the dialog's own context or from hostContext when one is given. Both
 * setContentView overrides then pass the window to initWindow, so size, gravity and background are
 * set once content exists.
 */
package com.m4399.gamecenter.shell.activity.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.dialog.BaseDialog
import com.dialog.utils.TextViewUtils
import com.m4399.gamecenter.shell.R

/**
 * desc: 卸载盒子dialog
 *
 */
class UninstallShellDialog(context: Context, val hostContext: Context?) :
    BaseDialog(context, R.style.Theme_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches outside the dialog do not cancel it, so the close icon is the dismiss path this
        // code wires up.
        setCanceledOnTouchOutside(false)
        var tvContent: TextView?
        var ivClose: ImageView?
        var content: String
        // A null hostContext means the layout, views and string all come from the dialog's own
        // context. Otherwise they come from hostContext, and the inflated view is handed to
        // setContentView.
        if (hostContext == null) {
            setContentView(R.layout.m4399_dialog_shell_uninstall)
            tvContent = findViewById(R.id.tv_content)
            ivClose = findViewById(R.id.iv_close)
            content = context.getString(R.string.need_uninstall_box_helper_desc)
        } else {
            // inflate with the host context so its resources are used
            val view =
                LayoutInflater.from(hostContext).inflate(R.layout.m4399_dialog_shell_uninstall, null);
            tvContent = view.findViewById(R.id.tv_content)
            ivClose = view.findViewById(R.id.iv_close)
            content = hostContext.getString(R.string.need_uninstall_box_helper_desc)
            setContentView(view)
        }
        // The views may be null if the layout lacks these ids. ivClose is guarded with a safe
        // call, but tvContent is passed to TextViewUtils as it is.
        TextViewUtils.setViewHtmlText(tvContent, content)
        ivClose?.setOnClickListener {
            dismiss()
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // window!! throws if the dialog has no window at this point.
        initWindow(window!!)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        initWindow(window!!)
    }

    private fun initWindow(window: Window) {
        // The window is full width and wraps its content in height. The decor view gets a
        // transparent background and zero padding, so the layout's own background reaches the
        // screen edges.
        window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        @Suppress("DEPRECATION")
        ViewCompat.setBackground(window.decorView, ColorDrawable(Color.TRANSPARENT))
        window.decorView.setPadding(0, 0, 0, 0)
    }
}
