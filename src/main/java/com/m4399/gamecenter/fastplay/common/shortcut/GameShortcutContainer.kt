/*
 * A floating widget added to an Activity's window as a sub-panel. It shows a collapsed icon that,
 * when tapped, slides out a panel with an exit button and an optional create-shortcut button. The
 * init block inflates the layout, builds the window params and wires the listeners. Touches drag
 * the widget vertically by changing layoutParams.y, short taps become clicks, and each click flips
 * isExpand and runs one of two animator sets. While an animation runs, isInAnimation blocks input
 * and button changes. Callers show the widget with addToWindow and take it down with
 * removeFromWindow.
 */
package com.m4399.gamecenter.fastplay.common.shortcut

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.support.constraint.ConstraintHelper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.view.animation.AccelerateInterpolator
import com.framework.utils.DensityUtils
import com.framework.utils.DeviceUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.R
import com.m4399.gamecenter.fastplay.common.base.EventHelper
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * existShortcut is inverted to decide whether the create-shortcut button starts visible, and
 * showTip shows the tip on creation. The Context is held only weakly, because inflation and sizes
 * use the application context instead.
 */
class GameShortcutContainer(
    context: Context,
    existShortcut: Boolean,
    showTip: Boolean
) : CoroutineScope by MainScope() {
    /**
     * The inflated view that is added to the window; it receives every touch and click for the
     * whole widget.
     */
    private val root: View

    var onClickAddShortcut: (() -> Unit)? = null

    var onClickExit: (() -> Unit)? = null

    /**
     * Called inside a coroutine when the tip appears, so a listener assigned right after
     * construction on the main thread is still called.
     */
    var onTipViewShow: (() -> Unit)? = null

    /**
     * True from the start to the end of either animator set; while true, touches are consumed and
     * clicks and button-visibility updates are ignored.
     */
    private var isInAnimation = false

    val context: WeakReference<Context> = WeakReference(context)

    /**
     * Last requested button visibility, kept so it can be applied again once an animation ends.
     */
    private var showCreateShortcutBtn = !existShortcut

    private val createShortcutGroup: ConstraintHelper
    private val expandLayout: View
    private val btnExit: View

    /**
     * Shared by dragging and addToWindow, so a drag made before attaching is kept.
     */
    private val layoutParams: WindowManager.LayoutParams

    /**
     * Set once a move in the current gesture passes the 5px threshold; it stops ACTION_UP from
     * turning the gesture into a click.
     */
    private var isMove = false

    /**
     * Flipped at click time, before the animation starts, so the animator listener reads the
     * target state.
     */
    private var isExpand = false

    /**
     * Pending auto-retract runnable; it is removed on every icon click so a stale one cannot
     * retract a freshly toggled panel.
     */
    private var dismissCallback = WeakReference<Runnable?>(null)

    init {
        root = LayoutInflater.from(BaseApplication.getApplication())
            .inflate(R.layout.m4399_view_fastplay_shortcut, null, false)

        createShortcutGroup = root.findViewById(R.id.group_create_shortcut)!!
        expandLayout = root.findViewById(R.id.expand_layout)!!
        btnExit = expandLayout.findViewById(R.id.btn_exit)!!

        val hostContext = BaseApplication.getApplication()
        val retractedLayout = root.findViewById<View>(R.id.retracted_layout)!!
        val btnCreateShortcut = expandLayout.findViewById<View>(R.id.btn_create_shortcut)!!
        val tipView = root.findViewById<View>(R.id.tv_tips)!!

        // The group toggles the button and its divider together, and the barrier follows the right
        // edge of both buttons.
        createShortcutGroup.referencedIds = intArrayOf(
            R.id.btn_create_shortcut,
            R.id.btn_exit_create_shortcut_divider
        )
        expandLayout.findViewById<ConstraintHelper>(R.id.barrier_btn_right)!!
            .referencedIds = intArrayOf(R.id.btn_create_shortcut, R.id.btn_exit)

        layoutParams = createWindowParams(hostContext)

        if (showTip) {
            showTipView(tipView)
        }

        // The expanded panel starts off-screen to the left by the full device width, hidden until
        // the first expand animation moves it.
        expandLayout.translationX = -DeviceUtils.getDeviceWidthPixels(hostContext).toFloat()

        // Lazy, so the animators are built on the first tap, after the layouts have been measured,
        // since their start and end offsets read measuredWidth.
        val animPair by lazy { initAnim(tipView, retractedLayout, expandLayout) }

        initOnTouchListener()


        root.setOnClickListener {
            val (expandAnim, retractedAnim) = animPair
            onClickIcon(expandAnim, retractedAnim)
        }

        btnExit.setOnClickListener {
            onClickExit()
        }

        btnCreateShortcut.setOnClickListener {
            onClickCreateShortcut()
        }

        showCreateShortcutBtn(showCreateShortcutBtn)
    }

    /**
     * A null tipView does nothing; the fade-out hides the tip with GONE when it ends.
     */
    private fun showTipView(tipView: View?) {
        tipView?.let {
            val animCloseTip = it
                .animate()
                .alpha(0f)
                .setDuration(ANIM_TIME)
                .setStartDelay(TIP_DELAY_TIME)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        it.visibility = View.GONE
                    }
                })
            launch {
                it.visibility = View.VISIBLE
                onTipViewShow?.invoke()
                delay(5000)
                animCloseTip.start()
            }
        }
    }

    private fun initOnTouchListener() {
        root.setOnTouchListener(object : View.OnTouchListener {
            var lastX = 0f
            var lastY = 0f
            var paramY = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                Timber.d(
                    "isAnim:$isInAnimation expand:$isExpand action:${event.action} x:${event.rawX} y:${event.rawY} event:$event"
                )

                // Touches are swallowed during an animation so a drag or tap cannot start a second
                // toggle mid-slide.
                if (isInAnimation) {
                    return true
                }

                // While expanded, dragging is disabled; an outside touch, delivered because of
                // FLAG_WATCH_OUTSIDE_TOUCH, acts as a click that retracts the panel.
                if (isExpand) {
                    if (event.action == MotionEvent.ACTION_OUTSIDE) {
                        v.performClick()
                    }
                    return true
                }
                when (event.action) {
                    // 手指按下
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.rawX
                        lastY = event.rawY
                        // Drags are applied as an offset from the window y at touch-down. Example:
                        // paramY 200 and a finger moved 30px down gives y 230.
                        paramY = layoutParams.y
                        root.isPressed = true
                        isMove = false
                        return true
                    }
                    // 手指移动
                    MotionEvent.ACTION_MOVE -> {
                        val fy = event.rawY - lastY
                        // Vertical moves under 5px are ignored so a jittery tap is not treated as
                        // a drag.
                        if (abs(fy) < 5) {
                            return false
                        }
                        isMove = true
                        layoutParams.y = (paramY + fy).toInt()
                        // updateViewLayout needs the view to be attached, so nothing is updated
                        // before addToWindow succeeds.
                        if (v.windowToken != null) {
                            v.getWindowManager()?.updateViewLayout(v, layoutParams)
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        root.isPressed = false
                    }

                    MotionEvent.ACTION_OUTSIDE -> {
                        if (isExpand) {
                            v.performClick()
                        }
                    }
                    // 手指抬起
                    MotionEvent.ACTION_UP -> {
                        root.isPressed = false
                        // A tap is a gesture with no drag and under 5px of horizontal drift; it
                        // clicks root, which toggles the panel.
                        if (!isMove && abs(event.rawX - lastX) < 5) {
                            v.performClick()
                        }
                        return true
                    }

                    else -> {}
                }
                return false
            }
        })
    }

    /**
     * If the panel is expanded, it starts retracting first, then the callback runs.
     */
    private fun onClickCreateShortcut() {
        if (isInAnimation) {
            return
        }

        if (isExpand) {
            root.performClick()
        }

        onClickAddShortcut?.invoke()
    }

    private fun onClickExit() {
        if (isInAnimation) {
            return
        }

        if (isExpand) {
            root.performClick()
        }

        onClickExit?.invoke()
    }

    /**
     * Flips isExpand, cancels any pending auto-retract and starts the animator matching the new
     * state; each toggle logs an analytics event.
     */
    private fun onClickIcon(
        expandAnim: AnimatorSet,
        retractedAnim: AnimatorSet
    ) {
        if (isInAnimation) {
            return
        }

        EventHelper.onEvent("playdirectly_exit_boxgame") {
            it["state"] = "游戏盒icon"
        }

        isExpand = !isExpand

        root.removeCallbacks(dismissCallback.get())

        if (isExpand) {
            expandAnim.start()
        } else {
            retractedAnim.start()
        }
    }

    /**
     * Declared inside the class, so it only applies to code here; false maps to GONE, not
     * INVISIBLE.
     */
    var View.isVisible: Boolean
        get() = this.visibility == View.VISIBLE
        set(value) {
            this.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * The request is recorded even during an animation, and onAnimationEnd applies it again. The
     * exit button is 36dp tall with the shortcut button shown and 28dp without it.
     */
    fun showCreateShortcutBtn(show: Boolean) {
        showCreateShortcutBtn = show

        if (isInAnimation) {
            return
        }

        if (createShortcutGroup.isVisible == show) {
            return
        }

        launch {
            createShortcutGroup.isVisible = show
            btnExit.apply {
                layoutParams.height =
                    DensityUtils.dip2px(expandLayout.context, if (show) 36f else 28f)
                requestLayout()
            }
        }
    }

    private fun initAnim(tipView: View, retractedLayout: View, expandLayout: View):
    Pair<AnimatorSet, AnimatorSet> {
        val listener = object : Animator.AnimatorListener {
            // The target layout is made visible before it slides in, and the tip is hidden for
            // good.
            override fun onAnimationStart(animation: Animator) {
                tipView.visibility = View.GONE
                isInAnimation = true
                if (isExpand) {
                    expandLayout.visibility = View.VISIBLE
                } else {
                    retractedLayout.visibility = View.VISIBLE
                }
            }

            // Once expanded, auto-retract is scheduled after DELAY_TIME (2500ms) and clicks root
            // only if the panel is still open. Both branches then reset the icon alpha and apply
            // the pending button visibility.
            override fun onAnimationEnd(animation: Animator) {
                isInAnimation = false
                if (isExpand) {
                    dismissCallback = WeakReference(Runnable {
                        if (isExpand) {
                            root.performClick()
                        }
                    })
                    root.postDelayed(dismissCallback.get(), DELAY_TIME)

                    retractedLayout.visibility = View.GONE
                } else {
                    expandLayout.visibility = View.GONE
                }

                retractedLayout.alpha = 1f
                showCreateShortcutBtn(showCreateShortcutBtn)
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit
        }

        // Expand: the icon slides left by its own width while the panel slides in from minus its
        // width to 0, over 300ms.
        val expandAnim = AnimatorSet().apply {
            val showButtonAnim = ObjectAnimator.ofFloat(
                retractedLayout,
                "translationX",
                0f,
                -retractedLayout.measuredWidth.toFloat()
            )
            val hideButtonAnim =
                expandLayout.run {
                    // Without measuring, measuredWidth would be 0 and the panel would not move.
                    if (measuredWidth == 0) {
                        // Not laid out yet: measure with the largest size a MeasureSpec can hold
                        val measureSpec = View.MeasureSpec.makeMeasureSpec(
                            (1 shl 30) - 1,
                            View.MeasureSpec.AT_MOST
                        )
                        expandLayout.measure(measureSpec, measureSpec)
                    }
                    ObjectAnimator.ofFloat(
                        expandLayout,
                        "translationX",
                        -measuredWidth.toFloat(),
                        0f
                    )
                }
            playTogether(showButtonAnim, hideButtonAnim)
            addListener(listener)
            duration = ANIM_TIME
            interpolator = AccelerateInterpolator()
        }

        // Retract: the reverse slides, with the icon also fading in from 0 to 1.
        val retractedAnim = AnimatorSet().apply {
            val showButtonAnim = ObjectAnimator.ofFloat(
                retractedLayout,
                "translationX",
                -retractedLayout.measuredWidth.toFloat(),
                0f
            )
            val hideButtonAnim = ObjectAnimator.ofFloat(
                expandLayout,
                "translationX",
                0f,
                -expandLayout.measuredWidth.toFloat()
            )
            val fadeOutAnim = ObjectAnimator.ofFloat(retractedLayout, "alpha", 0f, 1f)
            playTogether(hideButtonAnim, showButtonAnim, fadeOutAnim)
            addListener(listener)
            duration = ANIM_TIME
            interpolator = AccelerateInterpolator()
        }

        return Pair(expandAnim, retractedAnim)
    }

    /**
     * Returns null when the view or context is null or the service is not a WindowManager.
     */
    private fun View?.getWindowManager() = this?.context
        ?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager

    /**
     * If the decor view has no window token yet, this retries every 50ms until it is attached or
     * the activity is finishing. It adds the view only while root has no parent, so repeated calls
     * do not add it twice. Failures are logged, not thrown.
     */
    fun addToWindow(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        try {
            if (activity.window.decorView.windowToken == null) {
                launch {
                    delay(50)
                    addToWindow(activity)
                }
            } else if (root.parent == null) {
                activity.windowManager.addView(root, layoutParams)
            }
        } catch (e: Throwable) {
            Timber.w(e)
        }
    }

    /**
     * Does nothing unless root is shown; removeViewImmediate detaches the view synchronously.
     */
    fun removeFromWindow(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (!root.isShown) {
            return
        }
        try {
            activity.windowManager.removeViewImmediate(root)
        } catch (e: Throwable) {
            Timber.w(e)
        }
    }

    /**
     * A sub-panel attached to the activity's window with top-left gravity, so x and y are offsets
     * from the top-left corner and y starts at 76dp. It is not focusable, so key input stays with
     * the activity. It is not touch-modal, so outside touches reach the activity, and it watches
     * outside touches so it receives ACTION_OUTSIDE.
     */
    private fun createWindowParams(context: Context): LayoutParams {
        val params = LayoutParams()
        params.type = LayoutParams.TYPE_APPLICATION_SUB_PANEL
        params.format = PixelFormat.RGBA_8888
        params.x = 0
        params.y = DensityUtils.dip2px(context, DEFAULT_MARGIN_TOP)
        params.gravity = Gravity.LEFT or Gravity.TOP
        val paramFlag = (LayoutParams.FLAG_NOT_FOCUSABLE
                or LayoutParams.FLAG_NOT_TOUCH_MODAL
                or LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or LayoutParams.FLAG_LAYOUT_INSET_DECOR
                or LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        params.flags = paramFlag
        params.width = LayoutParams.WRAP_CONTENT
        params.height = LayoutParams.WRAP_CONTENT
        return params
    }

    companion object {
        // 默认距离顶部76dp
        private const val DEFAULT_MARGIN_TOP = 76f
        /**
         * Duration in milliseconds of the slide animations and the tip fade.
         */
        private const val ANIM_TIME = 300L
        private const val DELAY_TIME = 2500L
        /**
         * Start delay in milliseconds given to the tip fade-out.
         */
        private const val TIP_DELAY_TIME = 5000L

        private const val TAG = "GameShortcutLayout"
    }
}
