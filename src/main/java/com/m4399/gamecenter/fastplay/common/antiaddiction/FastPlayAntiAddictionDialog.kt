/*
 * Shows a non-cancelable anti-addiction popup built from a FastGameAntiAddictionModel. The
 * constructor reads the orientation once, inflates the matching content layout and keeps
 * references to its views. openDialog then fills the content text, the optional modify entrance
 * and the next-safe-time block, wires one or two buttons to the caller's listener, and calls show.
 * The overridden show methods dim the window before the base dialog is shown and hide the base
 * message area afterwards. updateTime lets the caller refresh the countdown text while the dialog
 * is open, and the wrapped dismiss listener undoes the window changes.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.dialog.DialogResult
import com.dialog.DialogWithButtons
import com.dialog.theme.DialogOneButtonTheme
import com.dialog.theme.DialogTwoButtonTheme
import com.framework.utils.DensityUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.utils.RouterUtils
import com.m4399.gamecenter.plugin.view.ScrollViewWithMaxHeight

class FastPlayAntiAddictionDialog(context: Context?, hostContext: Context) : DialogWithButtons(context, hostContext) {

    /**
     * Close flags start true and are only ever set to false, by openDialog after show; reusing the
     * same instance keeps any flag already cleared.
     */
    private var leftBtnClickCloseDialog = true
    private var rightBtnClickCloseDialog = true
    private var singleBtnClickCloseDialog = true
    private var isLandscape: Boolean = false
    private var viewTimeGg: View? = null
    private var tvTimeTitle: TextView? = null
    private var tvTime: TextView? = null
    private var tvModifyTitle: TextView? = null
    private var tvModify: TextView? = null
    private var scrollViewContent: ScrollViewWithMaxHeight? = null
    private var tvContent: TextView? = null

    init {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Orientation is sampled once here, so the layout, the scroll height, the width scale and
        // the title colon all follow the orientation at construction, not any later rotation.
        isLandscape = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        val contentView: View = LayoutInflater.from(BaseApplication.getApplication()).inflate(
            if (isLandscape) com.m4399.gamecenter.fastplay.common.R.layout.m4399_dialog_anti_addiction_content_landscape else com.m4399.gamecenter.fastplay.common.R.layout.m4399_dialog_anti_addiction_content,
            null,
            false
        )
        viewTimeGg = contentView.findViewById(com.m4399.gamecenter.fastplay.common.R.id.view_time_bg)
        tvTimeTitle = contentView.findViewById(com.m4399.gamecenter.fastplay.common.R.id.tv_time_title)
        tvTime = contentView.findViewById(com.m4399.gamecenter.fastplay.common.R.id.tv_time)
        tvModifyTitle = contentView.findViewById(com.m4399.gamecenter.fastplay.common.R.id.tv_sub_content)
        tvModify = contentView.findViewById(com.m4399.gamecenter.fastplay.common.R.id.tv_modify_info)
        scrollViewContent = contentView.findViewById(com.m4399.gamecenter.fastplay.common.R.id.scrollview_content)
        // Landscape has less vertical room, so the content scrolls past 80dp there instead of
        // 150dp.
        scrollViewContent!!.setMaxHeight(DensityUtils.dip2px(context, if (isLandscape) 80.0f else 150.0f))
        tvContent = contentView.findViewById(com.m4399.gamecenter.fastplay.common.R.id.tv_dialog_content)
        setDialogContent(contentView, DensityUtils.dip2px(context, 16.0f))
    }

    /**
     * The base dialog asks these three methods after a button click to decide whether to dismiss;
     * a button that routes to login returns false so the dialog stays up.
     */
    override fun isCloseDialogWhenLeftBtnClick(): Boolean {
        return leftBtnClickCloseDialog
    }

    override fun isCloseDialogWhenOneBtnClick(): Boolean {
        return singleBtnClickCloseDialog
    }

    override fun isCloseDialogWhenRightBtnClick(): Boolean {
        return rightBtnClickCloseDialog
    }

    /**
     * Replaces the base theming with only text colors and a normal (non-bold) typeface, then
     * switches the base layout to two buttons.
     */
    override fun setDialogTwoButtomTheme(theme: DialogTwoButtonTheme) {
        mLeftButton.setTextColor(BaseApplication.getApplication().resources.getColor(theme.leftBtnTextColor))
        mRightButton.setTextColor(BaseApplication.getApplication().resources.getColor(theme.rightBtnTextColor))
        mLeftButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        mRightButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        setButtonsNum(2)
    }

    /**
     * Applies only the single button's text color and switches the base layout to one button.
     */
    override fun setDialogOneButtomTheme(theme: DialogOneButtonTheme) {
        mBtnOne.setTextColor(BaseApplication.getApplication().resources.getColor(theme.oneBtnTextColor))
        setButtonsNum(1)
    }

    /**
     * Must be called once per instance; it both fills the views and shows the dialog, so the close
     * flags it sets take effect for the clicks that follow.
     */
    fun openDialog(model: FastGameAntiAddictionModel, btnClickListener: FastPlayAntiAddictionManager.IOnDialogClickListener) {
        tvContent?.text = Html.fromHtml(model.content)
        if (model.isShowModifyEntrance) {
            tvModifyTitle?.visibility = View.VISIBLE
            tvModify?.visibility = View.VISIBLE
            tvModify?.setOnClickListener {
                btnClickListener.onModifyClick(model.modifyEntranceJump)
            }
        } else {
            tvModifyTitle?.visibility = View.GONE
            tvModify?.visibility = View.GONE
        }
        // The time block shows only when both start and end are non-zero; for example [0, end]
        // hides the background, title and time views together.
        val nextSafeTimeInterval: Array<Long> = model.getNextSafeTimeInterval()
        val nextSafeTimeStart = nextSafeTimeInterval[0]
        val nextSafeTimeEnd = nextSafeTimeInterval[1]
        if (nextSafeTimeStart != 0L && nextSafeTimeEnd != 0L) {
            viewTimeGg?.visibility = View.VISIBLE
            tvTimeTitle?.visibility = View.VISIBLE
            tvTime?.visibility = View.VISIBLE
            // The first element becomes the title and the second the remaining-time text.
            val times: Array<String> = FastPlayAntiAddictionManager.calcAboutTime(nextSafeTimeInterval)
            val time: String = times[0]
            val timeLeftHour: String = times[1]
            // In landscape the title gets a trailing full-width colon; portrait shows it bare.
            if (isLandscape) {
                tvTimeTitle?.text = "$time："
            } else {
                tvTimeTitle?.text = time
            }
            tvTime?.text = timeLeftHour
        } else {
            viewTimeGg?.visibility = View.GONE
            tvTimeTitle?.visibility = View.GONE
            tvTime?.visibility = View.GONE
        }
        // The single-button model takes precedence; if it is null and either side button is
        // missing, nothing is themed, wired or shown.
        if (model.oneBtnModel != null) {
            setDialogOneButtomTheme(DialogOneButtonTheme.Default)
            setOnDialogOneButtonClickListener {
                btnClickListener.onBtnClick(model.oneBtnModel!!)
                DialogResult.OK
            }

            // The message argument is a placeholder; the overridden show hides the message
            // container right after the base show.
            show(model.title, "empty", model.oneBtnModel!!.name)

            // Checked after show; when the button's jump resolves to "login", clicking it reports
            // to the listener but leaves the dialog open.
            if (RouterUtils.getUrl(model.oneBtnModel!!.jump) == "login") {
                singleBtnClickCloseDialog = false
            }
        } else if (model.leftBtnModel != null && model.rightBtnModel != null) {
            setDialogTwoButtomTheme(DialogTwoButtonTheme.Horizontal_Default)
            setOnDialogTwoHorizontalBtnsClickListener(object : DialogWithButtons.OnDialogTwoHorizontalBtnsClickListener {
                override fun onLeftBtnClick(): DialogResult {
                    btnClickListener.onBtnClick(model.leftBtnModel!!)
                    // Left reports Cancel and right reports OK to the base dialog, after the
                    // listener has received the matching button model.
                    return DialogResult.Cancel
                }

                override fun onRightBtnClick(): DialogResult {
                    btnClickListener.onBtnClick(model.rightBtnModel!!)
                    return DialogResult.OK
                }
            })
            show(model.title, "empty", model.leftBtnModel!!.name, model.rightBtnModel!!.name)

            if (RouterUtils.getUrl(model.leftBtnModel!!.jump) == "login") {
                leftBtnClickCloseDialog = false
            }

            if (RouterUtils.getUrl(model.rightBtnModel!!.jump) == "login") {
                rightBtnClickCloseDialog = false
            }
        }
    }

    /**
     * Only replaces the time text; the title, the visibility and the close flags stay as
     * openDialog left them.
     */
    fun updateTime(time: String) {
        tvTime?.text = time
    }

    /**
     * In landscape the dialog takes 49% of the width used for sizing; portrait keeps the base
     * scale.
     */
    override fun getWindowWidthScale(): Float {
        return if (isLandscape) 0.49f else super.getWindowWidthScale()
    }

    /**
     * Width for sizing comes from the display's real size, which includes system bar areas.
     */
    override fun getDeviceWidthPixelsAbs(context: Context?): Int {
        return getScreenWidth(context)
    }

    /**
     * Returns -1 when no context is given; otherwise the real display width in pixels.
     */
    private fun getScreenWidth(context: Context?): Int {
        if (context == null) {
            return -1
        }
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        wm.defaultDisplay.getRealSize(point)
        return point.x
    }

    /**
     * Window setup must precede the base show; the message container is hidden afterwards because
     * the base show is what makes it visible.
     */
    override fun show(title: String?, msgText: String?, s: String?) {
        setWindow()
        super.show(title, msgText, s)
        mDialogMsgContainer?.visibility = View.GONE
    }

    override fun show(title: String?, msgText: String?, leftBtnText: String?, rightBtnText: String?) {
        setWindow()
        super.show(title, msgText, leftBtnText, rightBtnText)
        mDialogMsgContainer?.visibility = View.GONE
    }

    /**
     * Dims what is behind the dialog at half strength and makes the window background transparent.
     */
    private fun setWindow() {
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.5f)
        window?.setBackgroundDrawable(BaseApplication.getApplication().resources.getDrawable(com.m4399.gamecenter.fastplay.common.R.color.transparent))
    }

    /**
     * Wraps the caller's listener so dismissal first clears the dim flag and restores a white
     * background, then reports this dialog instead of the interface it received.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener { di ->
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setBackgroundDrawable(BaseApplication.getApplication().resources.getDrawable(com.m4399.gamecenter.fastplay.common.R.color.bai_ffffff))
            listener?.onDismiss(this@FastPlayAntiAddictionDialog)
        }
    }
}
