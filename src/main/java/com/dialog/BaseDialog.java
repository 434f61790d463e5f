/*
 * Base for dialogs that are shown either directly or through a priority queue, and that can also
 * be shown modally. In the modal case, showDialog spins a nested Looper.loop on the calling
 * thread. realInvokeDismiss ends that loop by posting to a private handler that throws, and
 * showDialog catches the throw and returns mDialogResult. Any number of dismiss listeners can be
 * added: a single wrapper registered with the platform runs them all once and then drops them.
 * Showing is refused while the dialog is already visible or when the owning Activity is finishing
 * or destroyed.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dialog基类
 */
public abstract class BaseDialog extends Dialog implements QueueShow {
    public static final String TAG = "BaseDialog";

    /**
     * Handler created by showDialog on the looping thread. Posting to it breaks the nested loop;
     * it is cleared after each use.
     */
    private DialogHandler mHandler;

    /**
     * True only while showDialog is inside Looper.loop, so a dismiss outside a modal show posts
     * nothing.
     */
    private AtomicBoolean isLoop = new AtomicBoolean(false);

    /**
     * Listeners collected by setOnDismissListener; null until the first one is added, and reset to
     * null after each dismiss.
     */
    private List<OnDismissListener> mDismissListenerList = null;

    /**
     * The one wrapper handed to Dialog.setOnDismissListener; it fans out to mDismissListenerList.
     */
    private OnDismissListener mSuperDismissListener;

    /**
     * 对话框结果
     */
    protected DialogResult mDialogResult;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseDialog(Context context) {
        // Theme 0 lets the platform Dialog pick its default theme.
        this(context, 0);
    }

    /**
     * 添加dismiss监听器，建议使用set
     */
    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        // This adds to the listener list instead of replacing the previous listener; a null
        // argument is ignored.
        if (dismissListener == null) {
            return;
        }
        if (this.mDismissListenerList == null) {
            this.mDismissListenerList = new ArrayList<>();
        }
        // Equal listeners are kept once, so registering the same instance twice still fires it
        // only once.
        if (!this.mDismissListenerList.contains(dismissListener)) {
            this.mDismissListenerList.add(dismissListener);
        }
        // The wrapper is built and registered only the first time; later calls just extend the
        // list.
        if (this.mSuperDismissListener == null) {
            this.mSuperDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (BaseDialog.this.mDismissListenerList == null) {
                        return;
                    }
                    // The list is copied and then cleared before any callback runs. Each listener
                    // therefore fires once per registration and must be added again for the next
                    // dismiss, and listeners added from inside a callback go to a fresh list.
                    List<OnDismissListener> listeners = new ArrayList<>(BaseDialog.this.mDismissListenerList);
                    BaseDialog.this.removeAllOnDismissListener();
                    for (OnDismissListener listener : listeners) {
                        if (listener == null) {
                            continue;
                        }
                        listener.onDismiss(dialog);
                    }
                }
            };
            super.setOnDismissListener(this.mSuperDismissListener);
        }
    }

    /**
     * 建议使用set -> setOnDismissListener
     */
    public final void addOnDismissListener(OnDismissListener dismissListener) {
        setOnDismissListener(dismissListener);
    }

    /**
     * 移除指定dismiss监听器
     */
    public final void removeOnDismissListener(OnDismissListener dismissListener) {
        if (this.mDismissListenerList == null) {
            return;
        }
        Iterator<OnDismissListener> it = this.mDismissListenerList.iterator();
        while (it.hasNext()) {
            OnDismissListener listener = it.next();
            if (listener == null) {
                continue;
            }
            // The whole list is scanned, so every entry equal to the argument is removed.
            if (listener.equals(dismissListener)) {
                it.remove();
            }
        }
    }

    /**
     * 移除所有dismiss监听器, 在onDismiss完成后会主动触发该方法, 因此一般不需要手动调用
     */
    public final void removeAllOnDismissListener() {
        if (this.mDismissListenerList == null) {
            return;
        }
        this.mDismissListenerList.clear();
        this.mDismissListenerList = null;
    }

    @Override
    public void show() {

        if (!checkIsAllowShow()) {
            return;
        }

        // Normal priority shows immediately; any other priority is handed to ShowQueuePool as a
        // ShowQueueTask.
        if (getPriority() == Priority.Normal) {
            super.show();
        } else {
            ShowQueuePool.getInstance().execute(new ShowQueueTask(this));
        }
    }

    private boolean checkIsAllowShow() {
        if (isShowing()) {
            return false;
        }

        // Follows getBaseContext through nested ContextThemeWrapper layers until an Activity is
        // found. With no Activity, showing is allowed.
        Activity baseActivity = getBaseActivity(getContext());
        if (baseActivity == null) {
            return true;
        } else if (baseActivity.isFinishing()) {
            return false;
        }
        // Activity.isDestroyed needs API 17 or later.
        return !baseActivity.isDestroyed();
    }

    private Activity getBaseActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper ctw = (ContextThemeWrapper) context;
            return getBaseActivity(ctw.getBaseContext());
        }
        return null;
    }

    private boolean checkIsAllowDismiss() {
        if (!isShowing()) {
            return false;
        }
        Context context = getContext();
        // Only one wrapper layer is unwrapped here, unlike getBaseActivity. A deeper Activity is
        // not checked, and dismissing goes ahead.
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper wrapper = (ContextThemeWrapper) context;
            context = wrapper.getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        if (!checkIsAllowDismiss()) {
            return;
        }
        realInvokeDismiss();
    }

    /**
     * 强制销毁Dialog,不经过isFinishing
     */
    public void forceDismiss() {
        realInvokeDismiss();
    }

    private void realInvokeDismiss() {
        try {
            try {
                // A failure in the platform dismiss is printed and swallowed, so the notify and
                // loop exit below still run.
                super.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Wakes any thread waiting on this dialog's monitor; onDetachedFromWindow does the
            // same.
            synchronized (this) {
                notify();
            }

            // When showDialog is blocking in Looper.loop, this message makes DialogHandler throw
            // and so unwinds that loop.
            if (isLoop.get()) {
                DialogHandler h = mHandler;
                if (h != null) {
                    Message message = h.obtainMessage();
                    log("send dismiss msg" + h.hashCode());
                    h.sendMessage(message);
                }
                mHandler = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            notify();
        }
    }

    private static class DialogHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Thrown inside the nested Looper.loop, so it propagates out of loop() into
            // showDialog's catch, which recognises it by this exact message.
            throw new RuntimeException("DialogRecoverException");
        }
    }

    public DialogResult showDialog() {
        if (!checkIsAllowShow()) {
            return DialogResult.Cancel;
        }
        log("showDialog before");
        show();
        log("showDialog after");

        // The no-arg Handler binds to the calling thread's Looper. This must be the same thread
        // that runs Looper.loop below, or the message never reaches the loop.
        if (mHandler == null) {
            mHandler = new DialogHandler();
            log("new handler " + mHandler.hashCode());
        }

        try {
            log("loop before");
            isLoop.set(true);
            Looper.getMainLooper();
            // Blocks here, still dispatching the thread's messages (clicks included), until a
            // dismiss posts to mHandler.
            Looper.loop();
        } catch (RuntimeException e) {
            // Only the dismiss signal is absorbed; any other runtime exception from a dispatched
            // message is rethrown to the caller.
            if (!"DialogRecoverException".equals(e.getMessage())) {
                throw e;
            }
            e.printStackTrace();
        } finally {
            isLoop.set(false);
        }
        log("loop end");
        // Whatever a subclass stored before dismissing. This is null if nothing ever set it, for
        // example after an outside dismiss.
        return mDialogResult;
    }

    /**
     * 执行显示
     */
    @Override
    public final boolean execShow() {
        // Shows directly through Dialog.show, skipping the priority branch in show(). The return
        // value tells whether the show checks passed.
        boolean showed = checkIsAllowShow();
        if (showed) {
            try {
                super.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                Context ctx = getContext();
                String msg;
                Activity baseActivity = getBaseActivity(ctx);
                if (baseActivity != null) {
                    msg = "4399dialog_crash\n" + baseActivity.toString() + baseActivity.getTitle();
                } else {
                    msg = "4399dialog_crash\ncontext is null";
                }
                msg += "\n" + e.getMessage();
                // Rethrown with the base Activity and its title appended to the platform message,
                // to identify which screen held the bad window token.
                throw new WindowManager.BadTokenException(msg);
            }

        }
        return showed;
    }

    /**
     * 子类覆写提供优先级
     */
    @Override
    public Priority getPriority() {
        return Priority.Normal;
    }

    private void log(String s) {
    }
}
