/*
 * Shows a floating in-game shortcut panel and a short-lived age-rating badge over the activities
 * of a launched game. callActivityOnCreate reads the start parameters into shared fields and
 * returns early for a fixed set of host packages and for mini games. Otherwise it registers one
 * lifecycle callback. On each resume that callback attaches the panel, adds the badge on the first
 * resume only, and refreshes the add-to-desktop button after 50 ms. The panel is built on the IO
 * dispatcher, reused when it already belongs to the resumed activity, and held only through a weak
 * reference. Click handlers read the shared fields such as gameId and gamePackName at click time.
 */
package com.m4399.gamecenter.fastplay.common.shortcut

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.framework.config.Config
import com.framework.net.ILoadPageEventListener
import com.framework.utils.ActivityStateUtils
import com.framework.utils.DensityUtils
import com.framework.utils.NumberUtils
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.CommonConfigKey
import com.m4399.gamecenter.fastplay.common.R
import com.m4399.gamecenter.fastplay.common.base.EventHelper
import com.m4399.gamecenter.fastplay.common.stat.PlayTimeStatClient
import com.framework.utils.DeviceUtils
import com.m4399.gamecenter.fastplay.common.utils.FastPLayUtils
import com.m4399.gamecenter.fastplay.common.utils.loadImage
import com.m4399.gamecenter.fastplay.common.shortcut.view.SuitAgeTipDialog
import com.pm.api.AppManagerHelper
import com.pm.api.core.AppCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.MyLog
import java.lang.ref.WeakReference

/**
 * The singleton keeps an Application and view references in static fields, so the lint warning is
 * suppressed; a plain launch runs on MainScope's main dispatcher.
 */
@SuppressLint("StaticFieldLeak")
object GameShortcutMgr : AppCallback, CoroutineScope by MainScope() {

    private var hostApplication: Application? = null

    /**
     * get() returns null once the panel has been collected, and the next resume then builds a new
     * one.
     */
    var gameShortcut = WeakReference<GameShortcutContainer>(null)

    /**
     * Created once and reused, so the unregister/register pair below never stacks duplicate
     * callbacks.
     */
    private var activityLifeCycleCallback: Application.ActivityLifecycleCallbacks? = null

    var gamePackName = ""
    /**
     * Passed to each newly built panel and reset to false one second after a panel is attached, so
     * only panels built within that second receive true.
     */
    var showExitTips = false
    private var isShowAgeLog = false

    //适龄提示显示时长，单位毫秒
    private var suitAgeShowMillTime = 3000L

    /**
     * Stores the application and returns the singleton so calls can be chained.
     */
    fun GameShortcutMgr(application: Application): GameShortcutMgr {
        hostApplication = application
        return this
    }

    /**
     * A null bundle keeps all previous values; a missing key falls back to its default, e.g. no
     * "suit_age_show_time" gives 3000 ms.
     */
    private fun initData(bundle: Bundle?) {
        bundle ?: return
        gameId = NumberUtils.toInt(bundle.getString("gameId", "0"))
        gamePackName = bundle.getString("fast.game.package.name", "")
        showExitTips = bundle.getBoolean("fast.play.exit.tips", false)
        isShowAgeLog = bundle.getBoolean("is_show_age_tip", false)
        suitAgeShowMillTime = bundle.getLong("suit_age_show_time", 3000)
        suitAgeLogo = bundle.getString("suit_age_logo", "")
    }

    /**
     * Event handlers read this at click time, so they report the value set by the latest initData.
     */
    var gameId = 0

    //适龄提示图标地址
    private var suitAgeLogo = ""
    /**
     * Set in onBefore and cleared on success or failure, so taps during a running request are
     * ignored.
     */
    private var requestTipDpIng = false
    /**
     * Set on the first resume so later resumes skip addSuitAgeLogo.
     */
    var isAlreadyShowSuit = false
    internal fun addSuitAgeLogo(context: Activity?) {
        context ?: return
        // Returns early whenever the age-tip flag is off.
        if (!isShowAgeLog) {
            return
        }
        // Prefers the window's decor view so the badge sits above the whole window; falls back to
        // the content view only when the decor view is not a ViewGroup.
        val contentParent = context.window?.decorView as? ViewGroup ?: context.findViewById<ViewGroup>(android.R.id.content)!!
        if (contentParent.findViewById<View>(R.id.iv_suit_age_logo) != null) {
            //防止多次添加
            return
        }
        val imgView = ImageView(context)
        imgView.id = R.id.iv_suit_age_logo
        imgView.setOnClickListener {
            if (requestTipDpIng) {
                return@setOnClickListener
            }
            // A fresh request object per tap; its content is shown in the dialog on success.
            val tipDp = com.m4399.gamecenter.fastplay.common.shortcut.SuitAgeTipDp()
            tipDp.gameId = gameId
            tipDp.type = 1
            tipDp.loadData(object : ILoadPageEventListener {
                override fun onBefore() {
                    requestTipDpIng = true
                }

                override fun onSuccess() {
                    requestTipDpIng = false
                    // The activity can be destroyed while the request runs, and a dialog cannot be
                    // shown on a destroyed activity.
                    if (ActivityStateUtils.isDestroy(context)) {
                        return
                    }
                    val suitAgeTipDialog = SuitAgeTipDialog(context, com.dialog.R.style.Theme_Dialog, BaseApplication.getApplication())
                    suitAgeTipDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    suitAgeTipDialog.window?.setDimAmount(0.5f)
                    // Transparent while shown; the dismiss listener clears the dim and switches
                    // the background to white.
                    suitAgeTipDialog.window?.setBackgroundDrawable(BaseApplication.getApplication().resources.getDrawable(R.drawable.transparent))
                    suitAgeTipDialog.setOnDismissListener {
                        suitAgeTipDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        suitAgeTipDialog.window?.setBackgroundDrawable(BaseApplication.getApplication().resources.getDrawable(R.color.bai_ffffff))
                    }
                    suitAgeTipDialog.display(tipDp.content)
                }

                override fun onFailure(error: Throwable?, code: Int, content: String?, failureType: Int, result: JSONObject?) {
                    requestTipDpIng = false
                    MyLog.e(GameShortcutMgr, "onFailure $content $error")
                }

            })
        }

        val res = context.resources
        val configuration = res?.configuration

        // Any orientation other than landscape, including undefined, is treated as portrait.
        val verticalScreen = configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE
        val rightMargin: Int
        if (verticalScreen) {
            rightMargin = DensityUtils.dip2px(context, 16f)
        } else {
            // In landscape the navigation bar height is added to the 16 dp margin, e.g. a 48 px
            // bar at density 2 gives 48 + 32 = 80 px.
            rightMargin = DeviceUtils.getNavigationBarHeight(context) + DensityUtils.dip2px(context, 16f)
        }

        val params = ViewGroup.MarginLayoutParams(
            DensityUtils.dip2px(context, 36f),
            DensityUtils.dip2px(context, 45f))

        // A FrameLayout parent converts these params into its own LayoutParams type when the view
        // is added, so margins and gravity are set below on imgView.layoutParams rather than on
        // params.
        contentParent.addView(imgView, params)

        // On success the bitmap is set only if the activity is alive; on failure the badge is just
        // hidden and stays attached.
        loadImage(suitAgeLogo, { bitmap ->
            if (!context.isDestroyed && !context.isFinishing) {
                imgView?.setImageBitmap(bitmap)
                // GlobalScope keeps the timer independent of the activity; setting the duration to
                // 0 afterwards means any later badge is removed as soon as its image loads.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(suitAgeShowMillTime)
                    imgView.visibility = View.GONE
                    (imgView.parent as? ViewGroup)?.removeView(imgView)
                    suitAgeShowMillTime = 0
                }
            }
        }, {
            imgView?.visibility = View.GONE
        })

        val layoutParams = imgView.layoutParams
        if (layoutParams != null) {
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.rightMargin = rightMargin
                layoutParams.topMargin = DensityUtils.dip2px(context, 56f)
            }
            if (layoutParams is FrameLayout.LayoutParams) {
                layoutParams.gravity = Gravity.TOP or Gravity.RIGHT
            }
        }
    }

    /**
     * Builds or reuses the panel on IO, then swaps it in on the main thread and clears the
     * exit-tip flag a second later.
     */
    internal fun addGameShortcutToWindow(activity: Activity?) {
        activity ?: return
        launch {
            val shortcut = withContext(Dispatchers.IO) {
                // 同一个Activity复用已创建的悬浮窗
                gameShortcut.get()?.takeIf { it.context.get() == activity } ?: GameShortcutContainer(
                    activity,
                    ShortCutManager.isShortcutExist(gamePackName), showExitTips).also {

                    it.onTipViewShow = {
                        EventHelper.onEvent("flashplay_inthegame_tips") { map ->
                            map["game_id"] = gameId
                            map["result"] = true
                        }
                    }

                    it.onClickExit = {
                        EventHelper.onEvent("playdirectly_exit_boxgame") { map ->
                            map["state"] = "退出游戏"
                        }

                        EventHelper.onEvent("flashplay_inthegame_suspendedball_click") { map ->
                            map["game_id"] = gameId
                            map["choice"] = "退出游戏"
                        }
                        PlayTimeStatClient.exitGame()
                        val activityScope = MainScope()
                        activityScope.launch(Dispatchers.Default) {
                            delay(500)
                            FastPLayUtils.finishGame(gamePackName)
                        }
                    }

                    it.onClickAddShortcut = {
                        EventHelper.onEvent("playdirectly_exit_boxgame") { map ->
                            map["state"] = "添加到桌面"
                        }

                        EventHelper.onEvent("flashplay_inthegame_suspendedball_click") { map ->
                            map["game_id"] = gameId
                            map["choice"] = "添加到桌面"
                        }

                        ShortCutManager.createShortcutFromGame(activity, gamePackName)
                    }

                }
            }
            withContext(Dispatchers.Main) {
                // Detaches the currently held panel before replacing the reference; a reused panel
                // is thus removed and added again.
                gameShortcut.get()?.removeFromWindow(activity)
                gameShortcut = WeakReference(shortcut)
                shortcut.addToWindow(activity)
            }
            // 1s后不再显示退出提示
            delay(1000)
            showExitTips = false
        }
    }

    internal fun removeGameShortcutFromWindow(activity: Activity?) {
        // Only the activity owning the current panel detaches it; destroying any other activity
        // leaves the panel in place.
        if (activity == gameShortcut?.get()?.context?.get()) {
            gameShortcut?.get()?.removeFromWindow(activity)
        }
    }

    override fun callActivityOnCreate(activity: Activity) {
        // Every create re-reads the start parameters, overwriting the shared fields.
        initData(AppManagerHelper.INSTANCE.getStartParam())

        // Falls back to the helper's package name when the start parameters gave none.
        if (TextUtils.isEmpty(gamePackName)) {
            gamePackName = AppManagerHelper.INSTANCE.getPackageName()
        }

        // Each excluded host returns before the callback is registered, so it gets no panel and no
        // badge.
        if ("com.m4399.minigame" == gamePackName) {
            return
        }

        if ("com.m4399.youpai" == gamePackName) {
            return
        }

        if ("com.m4399.gamecenter.cloudgame" == gamePackName) {
            return
        }

        if ("com.m4399.gamecenter.cloudgamemg" == gamePackName) {
            return
        }
        if ("com.minigame.sdk.runtime" == gamePackName) {
            return
        }

        // Mini games are excluded the same way, checked after the fixed names.
        if (AppManagerHelper.INSTANCE.isMiniGame(gamePackName)) {
            return
        }

        if ("com.m4399.gamecenter.recharge" == gamePackName) {
            return
        }

        if (activityLifeCycleCallback == null) {
            activityLifeCycleCallback = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                    addGameShortcutToWindow(activity)
                    if (!isAlreadyShowSuit) {
                        isAlreadyShowSuit = true
                        addSuitAgeLogo(activity)
                    }
                    //延迟检测是否已经创建快捷方式
                    launch {
                        delay(50)
                        gameShortcut.get()?.showCreateShortcutBtn(!ShortCutManager.isShortcutExist(gamePackName))
                    }
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                    removeGameShortcutFromWindow(activity)
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }
            }
        }
        // Unregistering first leaves exactly one registration however many activities are created.
        activity.application.unregisterActivityLifecycleCallbacks(
            activityLifeCycleCallback)
        activity.application.registerActivityLifecycleCallbacks(
            activityLifeCycleCallback)

        // Each create that reaches this point stores false for the exit-tips config key.
        Config.setValue(CommonConfigKey.FAST_PLAY_EXIT_TIPS, false)
    }

}
