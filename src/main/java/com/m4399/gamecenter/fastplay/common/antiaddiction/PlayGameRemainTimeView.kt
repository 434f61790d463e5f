/*
 * A floating panel that shows a remaining-time message over an activity. bindView adds it as a
 * sub-panel window on the activity's decor token, sets the text and starts a 5-second timer that
 * hides it again. The close button and the timer both go through removeView. Each of the three
 * constructors inflates the same layout and builds the window params once. windowManager is
 * assigned only in bindView, so removeView can detach the panel only after bindView has run; an
 * earlier call ends in the caught exception.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import android.app.Activity
import android.content.Context
import android.support.v7.content.res.AppCompatResources
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.framework.utils.ActivityStateUtils
import com.framework.utils.DensityUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.R
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * 快速游戏中心-剩余时间弹框
 */
class PlayGameRemainTimeView : LinearLayout {

    private lateinit var mTitle: TextView
    private lateinit var mIvClose: TextView
    private lateinit var windowManager: WindowManager
    private lateinit var layoutParams: WindowManager.LayoutParams
    /**
     * Holds the pending auto-hide timer so a later bindView can cancel it and restart the 5-second
     * countdown.
     */
    private var mHideSubscription: Subscription? = null

    constructor(context: Context) : super(context) {
        // Inflated with this view as parent, so the found children below belong to this panel.
        LayoutInflater.from(BaseApplication.getApplication())
            .inflate(R.layout.m4399_view_play_game_remain_time, this)
        mTitle = findViewById(R.id.tv_remaining_time)!!
        // Being clickable, the text view consumes taps on the message instead of letting them fall
        // through.
        mTitle.isClickable = true
        mIvClose = findViewById(R.id.tv_close)!!
        mIvClose.setOnClickListener {
            visibility = View.GONE
            removeView()
        }
        orientation = VERTICAL
        val padding = DensityUtils.dip2px(getContext(), 16f)
        // 16dp padding on the left, top and right, none at the bottom.
        setPadding(padding, padding, padding, 0)
        setBackgroundDrawable(
            AppCompatResources.getDrawable(
                BaseApplication.getApplication(),
                R.drawable.m4399_shape_4corner_r3_b2000000
            )
        )
        // Built once per instance; bindView only fills in the window token before each add.
        layoutParams = createWindowParams()
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML attributes.
     */
    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(BaseApplication.getApplication())
            .inflate(R.layout.m4399_view_play_game_remain_time, this)
        mTitle = findViewById(R.id.tv_remaining_time)!!
        mTitle.isClickable = true
        mIvClose = findViewById(R.id.tv_close)!!
        mIvClose.setOnClickListener {
            visibility = View.GONE
            removeView()
        }
        orientation = VERTICAL
        val padding = DensityUtils.dip2px(getContext(), 16f)
        setPadding(padding, padding, padding, 0)
        setBackgroundDrawable(
            AppCompatResources.getDrawable(
                BaseApplication.getApplication(),
                R.drawable.m4399_shape_4corner_r3_b2000000
            )
        )
        layoutParams = createWindowParams()
    }

    /**
     * Same setup again, with a default style attribute.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(BaseApplication.getApplication())
            .inflate(R.layout.m4399_view_play_game_remain_time, this)
        mTitle = findViewById(R.id.tv_remaining_time)!!
        mTitle.isClickable = true
        mIvClose = findViewById(R.id.tv_close)!!
        mIvClose.setOnClickListener {
            visibility = View.GONE
            removeView()
        }
        orientation = VERTICAL
        val padding = DensityUtils.dip2px(getContext(), 16f)
        setPadding(padding, padding, padding, 0)
        setBackgroundDrawable(
            AppCompatResources.getDrawable(
                BaseApplication.getApplication(),
                R.drawable.m4399_shape_4corner_r3_b2000000
            )
        )
        layoutParams = createWindowParams()
    }

    private fun createWindowParams(): WindowManager.LayoutParams {
        return WindowManager.LayoutParams().apply {
            // A sub-panel needs a parent window token, which bindView sets from the activity's
            // decor view.
            type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
            format = 1
            // With RIGHT|TOP gravity, x and y are offsets from the right and top edges: the panel
            // sits 16dp in from the right and 32dp down.
            x = DensityUtils.dip2px(getContext(), 16f)
            y = DensityUtils.dip2px(getContext(), 32f)
            gravity = Gravity.RIGHT or Gravity.TOP
            // Not focusable and not touch-modal, so key events and touches outside the panel still
            // reach the activity underneath.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            width = DensityUtils.dip2px(getContext(), 244f)
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    public fun bindView(activity: Activity, title: Spanned?) {
        try {
            // Floating windows, such as dialog-style activities, get no panel.
            if (activity.window.isFloating) {
                return
            }
            windowManager = activity.windowManager
            // Detaching first lets a repeated bindView add the view again without it already being
            // attached.
            removeView()
            // The token must be set before addView; if the decor view is not yet attached, the
            // token is null, and the resulting addView failure is caught below.
            layoutParams.token = activity.window.decorView.windowToken
            visibility = View.VISIBLE
            windowManager.addView(this, layoutParams)
            mTitle.text = title
            // Cancelling the previous timer keeps an older countdown from hiding the newly shown
            // panel early.
            mHideSubscription?.unsubscribe()
            // observeOn moves the timer's emission to the main thread, since the view can only be
            // changed there.
            mHideSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // If the context's activity is reported destroyed, the view is left untouched.
                    if (!ActivityStateUtils.isDestroy(context)) {
                        visibility = View.GONE
                        removeView()
                    }
                }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private fun removeView() {
        try {
            // A view added through the window manager is detached synchronously; otherwise it is
            // removed from an ordinary ViewGroup parent, if it has one.
            if (isAttachedToWindow && parent != null) {
                windowManager.removeViewImmediate(this)
            } else {
                if (parent is ViewGroup) {
                    (parent as ViewGroup).removeView(this)
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
