/*
 * Pairs a Dialog with its show action and a queue status, which the queue manager advances.
 */
package com.m4399.gamecenter.manager.dialogqueue

import android.app.Dialog
import android.content.DialogInterface

class QueueDialog(val dialog: Dialog, private val execShow: Runnable) {

    /**
     * dialog执行状态
     */
    var status: Status = Status.PENDING

    enum class Status {
        // 等待显示
        PENDING,
        // 等待关闭
        SHOW,
        // 已关闭
        DISMISS,
    }

    /**
     * The status is not changed here. The manager sets SHOW before calling this.
     */
    fun show() {
        execShow.run()
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        this.dialog.setOnDismissListener(listener)
    }
}
