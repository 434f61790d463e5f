/*
 * Queues dialogs per Context and shows only the head of each queue. Each dialog's dismiss listener
 * marks it done and wakes its queue, so the next dialog can show. Contexts are held weakly, and
 * their queues are dropped once the Context is collected. For example, if A and then B are pushed
 * for one Activity, A shows and B waits. When A is dismissed, A is removed, and a posted check
 * then shows B.
 */
package com.m4399.gamecenter.manager.dialogqueue

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference

object DialogQueueManagerProxy {

    private object Impl : DialogQueueManager {

        /**
         * WeakReference uses identity equality, so keys are found by comparing referents, not with
         * get.
         */
        private val contextMap: HashMap<WeakReference<Context>, ArrayList<QueueDialog>> = HashMap()

        /**
         * Runs on the main looper and defers the re-check after a removal to a later main-thread
         * pass.
         */
        private val handler: Handler = Handler(Looper.getMainLooper())

        override fun push(context: Context, dialog: Dialog, execShow: Runnable) {
            realPush(context, dialog, execShow, null, false)
        }

        override fun push(context: Context, dialog: Dialog, execShow: Runnable, dismissListener: DialogInterface.OnDismissListener) {
            realPush(context, dialog, execShow, dismissListener, true)
        }

        private fun realPush(context: Context, dialog: Dialog, execShow: Runnable, dismissListener: DialogInterface.OnDismissListener?, isNeedDismissCallback: Boolean) {
            // The first push for a Context creates its list. Later pushes append to the same list.
            val key = contextMap.keys.firstOrNull {it.get() == context}
            val queueDialog = QueueDialog(dialog, execShow)
            val wDialogList: ArrayList<QueueDialog>? = if (key == null) {
                ArrayList<QueueDialog>().also {
                    contextMap[WeakReference(context)] = it
                }
            } else {
                contextMap[key]
            }
            wDialogList?.add(queueDialog)
            // Android Dialog keeps a single dismiss listener, so this replaces any listener set on
            // the dialog earlier. The caller's listener is called from inside it instead.
            queueDialog.setOnDismissListener(DialogInterface.OnDismissListener { di ->
                // 执行dismiss
                if (isNeedDismissCallback && dismissListener != null) {
                    dismissListener!!.onDismiss(di)
                }
                queueDialog.status = QueueDialog.Status.DISMISS
                checkAndShowDialog(wDialogList!!, context)
            })
            // The new dialog shows now only if it is the head of its list. Otherwise it stays
            // PENDING.
            checkAndShowDialog(wDialogList!!, context)
        }

        private fun checkAndShowDialog(wList: ArrayList<QueueDialog>, context: Context) {
            trimDialogs()
            if (wList.isEmpty()) {
                return
            }
            val queueDialog = wList[0]
            // A PENDING head is shown. A SHOW head that is no longer actually showing counts as
            // dismissed, and a DISMISS head is removed.
            when (queueDialog.status) {
                QueueDialog.Status.PENDING -> {
                    queueDialog.status = QueueDialog.Status.SHOW
                    queueDialog.show()
                }
                QueueDialog.Status.SHOW -> {
                    if (!queueDialog.isShowing()) {
                        queueDialog.status = QueueDialog.Status.DISMISS
                    }
                }
                else -> {}
            }
            if (queueDialog.status == QueueDialog.Status.DISMISS) {
                wList.remove(queueDialog)
                // The next head is checked on a later main-thread pass, not inside this call.
                handler.post {
                    checkAndShowDialog(wList, context)
                }
            }
        }

        private fun trimDialogs() {
            // Only the first cleared key is removed per call.
            val needRemoveKey = contextMap.keys.firstOrNull {
                it.get() == null
            }
            if (needRemoveKey != null) {
                contextMap.remove(needRemoveKey)
            }
        }
    }

    val instance: DialogQueueManager = Impl
}
