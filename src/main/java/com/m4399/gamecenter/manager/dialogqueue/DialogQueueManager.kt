package com.m4399.gamecenter.manager.dialogqueue

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

/**
 * Dialogs pushed with the same context are shown one at a time, in push order.
 */
interface DialogQueueManager {

    companion object {

        /**
         * All callers share the single queue held by DialogQueueManagerProxy.
         */
        val instance: DialogQueueManager = DialogQueueManagerProxy.instance
    }

    /**
     * 弹框添加进队列
     * @param context Activity的上下文, 通过弱引用进行管理
     * @param dialog 投入的Dialog
     * @param execShow Dialog弹框展示时的调用，由Dialog自己实现。
     */
    fun push(context: Context, dialog: Dialog, execShow: Runnable)

    /**
     * 弹框添加进队列
     * @param context Activity的上下文, 通过弱引用进行管理
     * @param dialog 投入的Dialog
     * @param execShow Dialog弹框展示时的调用，由Dialog自己实现。
     * @param dismissListener dialog销毁的回调
     */
    fun push(context: Context, dialog: Dialog, execShow: Runnable, dismissListener: DialogInterface.OnDismissListener)
}
