/*
 * Enforces play-time limits for games started inside a host process. Start parameters are read
 * into shared object state, and a check request is sent for the foreground activity. The returned
 * commands become delayed main-thread messages that open blocking dialogs, show remaining-time
 * notices or poll login validity. Checks are started from activity resume callbacks or, when no
 * lifecycle callbacks arrive, from a five-second polling loop begun after the application is
 * created. Every new check first calls onClear, so messages, the countdown and any dialog from the
 * previous check are dropped. Dialog buttons go through onJump, which can open a screen whose
 * result returns through onReceiveData and starts a fresh check.
 */
package com.m4399.gamecenter.fastplay.common.antiaddiction

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.widget.Toast

import com.framework.config.Config
import com.framework.config.SysConfigKey
import com.framework.providers.NetworkDataProvider
import com.framework.rxbus.RxBus
import com.framework.utils.ActivityStateUtils
import com.framework.utils.AppUtils
import com.framework.utils.CA
import com.framework.utils.JSONUtils
import com.framework.utils.NumberUtils
import com.framework.utils.RefInvoker
import com.m4399.framework.BaseApplication
import com.m4399.gamecenter.fastplay.common.FastPlayEnvironment
import com.m4399.gamecenter.fastplay.common.R
import com.m4399.gamecenter.fastplay.common.StartBundleHelper
import com.m4399.gamecenter.fastplay.common.extension.NetworkException
import com.m4399.gamecenter.fastplay.common.extension.syncResult
import com.m4399.gamecenter.fastplay.common.utils.ActivityUtils
import com.m4399.gamecenter.fastplay.common.utils.DateUtils
import com.m4399.gamecenter.fastplay.common.utils.FastPLayUtils
import com.m4399.gamecenter.fastplay.common.utils.RouterUtils
import com.m4399.gamecenter.service.CommonService
import com.m4399.gamecenter.service.CommonServiceMgr
import com.pm.api.AppManagerHelper
import com.pm.api.core.AppCallback

import java.lang.ref.SoftReference
import java.util.LinkedHashMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

import timber.log.MyLog

/**
 * 防沉迷管理类
 */
object FastPlayAntiAddictionManager : AppCallback, CoroutineScope {

    /**
     * Callback the dialog uses to report clicks; both methods of the implementation built in
     * openDialog forward to onJump.
     */
    interface IOnDialogClickListener {
        fun onBtnClick(btnModel: FastGameAntiAddictionModel.BtnModel)
        fun onModifyClick(jump: JSONObject)
    }

    /**
     * Command types that checkPlayGame schedules; any other type in the command list is ignored
     * there.
     */
    private const val TYPE_POPUP = "popup"
    private const val TYPE_SCROLL_NEED_LOGIN = "scroll_need_login"

    /**
     * Message codes for playGameCheckHandler; Handle_Update_Time_Code also has the value 1 but is
     * only sent to updateTimeHandler, so the two never meet on one handler.
     */
    private const val Handle_Play_Fast_Game_Check_Code = 1
    private const val Handle_Play_Fast_Game_Remain_Code = 2
    private const val Handle_Play_Fast_Game_Check_Login_Status_Code = 3
    private const val Handle_Update_Time_Code = 1

    /**
     * Levels read from the start bundle by initData and overwritten by every check call; each
     * request sends both to the server.
     */
    var fastPlayAntiAddictionLevel = 0
    var antiAddictionLevel = 0

    /**
     * Elapsed-realtime stamp of the latest check; a response is acted on only if this still equals
     * the stamp taken when its request began, so replies to superseded checks are dropped.
     */
    var currentCheckMillTime = 0L
    /**
     * Activity last handed to a request; the polling loop skips the check while the foreground
     * activity is still this one. Held softly so it does not keep the activity alive.
     */
    var srAlreadyCheckActivity: SoftReference<Activity>? = null

    /**
     * 进程名
     */
    var processName = ""

    /**
     * 快速启动异常时是否有关闭弹框
     */
    private var isNeedExitGameOnFailure = true

    /**
     * Taken from the start bundle or, if that is empty, from the host; used both to exclude
     * packages in isNeedCheck and to pick what finishGame closes.
     */
    private var gamePackName = ""

    /**
     * Checking only happens for fastPlayGame, cloudGame or miniApp; the value also selects cmdType
     * in check and the exit path in finishGame.
     */
    var fastPlayType = "fastPlayGame"

    /**
     * Read only through FastPlayCommonService when it receives the exit command.
     */
    private var exitFastPlayGameCallback: (() -> Unit)? = null //退出快速启动游戏回调

    /**
     * Created lazily by checkPlayGame on the calling thread's looper and discarded by onClear, so
     * each check gets a new handler bound to that check's activity and levels.
     */
    private var playGameCheckHandler: Handler? = null

    //是否已经提示过认证
    var isAlreadyToast = false

    //标识是否有生命周期回调，
    var isHaveActivityLifeCycleCallBack = true
    /**
     * Drives the once-per-second countdown shown in the dialog; recreated by calcAboutTime and
     * dropped by onClearUpdateTimeTimer.
     */
    var updateTimeHandler: Handler? = null
    var dialog: FastPlayAntiAddictionDialog? = null
    /**
     * Built once and re-registered on every activity creation.
     */
    private var activityLifeCycleCallback: Application.ActivityLifecycleCallbacks? = null
    /**
     * Keyed by activity hash code: true once a resume has been handled, false after a pause, so a
     * second resume with no pause in between starts no new check.
     */
    var alreadyResumeTagMap: MutableMap<Int, Boolean> = LinkedHashMap()

    /**
     * Zero means unknown; check returns early while it is zero.
     */
    var gameId = 0

    private val mainScope = MainScope()

    /**
     * Uses the main scope, so every launch here runs on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * Handles the result of a screen opened by open. A login route carries fresh credentials,
     * which are stored first. Without lifecycle callbacks nothing else would re-run the check
     * after returning, so it is started here for the current activity unless that activity is
     * paused.
     */
    fun onReceiveData(intent: Intent?) {
        if (intent == null) return
        MyLog.d("fast_game_anti", "接收到FastPlayReceiveDataActivity onActivityResult通知 intent keys = ${intent.extras?.keySet()}")
        val jumpJson = intent.getStringExtra("jump.json") ?: ""
        val router = RouterUtils.getUrl(jumpJson)
        if ("login" == router) {
            val token = intent.getStringExtra("mauth") ?: ""
            val code = intent.getStringExtra("mauthcode") ?: ""
            val pauth = intent.getStringExtra("pauth") ?: ""
            val uid = intent.getStringExtra("pt_uid") ?: ""
            updateLoginHeader(token, code, pauth, uid, "onReceiveData")
        }
        if (!isHaveActivityLifeCycleCallBack) {
            val currentActivity = CA.getCurrentActivityFromAH()
            if (!isPauseByActivity(currentActivity)) {
                check(currentActivity, fastPlayAntiAddictionLevel, antiAddictionLevel)
            }
        }
    }

    /**
     * Runs right after the game's Application is created. It starts the fallback loop only when
     * initData says checking applies. Any exception, including the zero-gameId one raised before
     * the loop under the release-mode condition, is caught and logged.
     */
    override fun afterApplicationCreate(packageName: String, processName: String, application: Application) {
        try {
            val bundle = AppManagerHelper.INSTANCE.startParam
            if (!initData(bundle ?: Bundle(), "afterApplicationCreate")) return
            if (fastPlayType != "cloudGame"
                    && gameId == 0 && 2 == BaseApplication.getApplication().startupConfig.releaseMode) {
                MyLog.d("fast_game_anti", "gameId 为0 即将抛出异常")
                throw RuntimeException("防沉迷检测流程 gameId must not zero")
            }
            // The flag is set false here; if callActivityOnCreate sets it true, the loop ends on
            // its next tick because resume callbacks take over. Otherwise it ticks every five
            // seconds.
            launch(Dispatchers.Main) {
                isHaveActivityLifeCycleCallBack = false
                delay(5000)
                while (true) {
                    if (isHaveActivityLifeCycleCallBack) {
                        MyLog.d("fast_game_anti", "有生命周期，结束轮询")
                        srAlreadyCheckActivity?.clear()
                        srAlreadyCheckActivity = null
                        break
                    }
                    val currentActivity: Activity? = CA.getCurrentActivityFromAH()
                    val currentActivityIsPause = isPauseByActivity(currentActivity)
                    MyLog.d("fast_game_anti", "执行轮询，currentActivity = ${currentActivity?.hashCode()} currentActivityIsPause = $currentActivityIsPause srAlreadyCheckActivity = ${srAlreadyCheckActivity?.get()?.hashCode()}")
                    // Forgetting the checked activity after a pause lets the same activity be
                    // checked again once it resumes.
                    if (currentActivityIsPause) {
                        onClear()
                        srAlreadyCheckActivity?.clear()
                        srAlreadyCheckActivity = null
                    }
                    val srActivity = srAlreadyCheckActivity?.get()
                    // A check runs only when the foreground activity differs from the last checked
                    // one and is not paused, so a steady activity is not re-requested every tick.
                    if (currentActivity != srActivity && !currentActivityIsPause) {
                        check(currentActivity, fastPlayAntiAddictionLevel, antiAddictionLevel)
                    }
                    delay(5000)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            MyLog.d("fast_game_anti", "没有生命周期检测出错  e = ${e.message}")
        }
    }

    /**
     * Marks lifecycle callbacks as available, which stops the polling loop, then registers the
     * shared callback. Unregistering first keeps the callback from being registered twice when
     * several activities are created.
     */
    override fun callActivityOnCreate(activity: Activity) {
        if (!isNeedCheck()) {
            MyLog.d("fast_game_anti", "callActivityOnCreate fastPlayType = $fastPlayType  不走防沉迷流程")
            return
        }
        MyLog.d("fast_game_anti", "FastPlayAntiAddictionManager.callActivityOnCreate name = ${activity.javaClass.name} hashCode = ${activity.hashCode()}")
        isHaveActivityLifeCycleCallBack = true
        if (activityLifeCycleCallback == null) {
            activityLifeCycleCallback = object : Application.ActivityLifecycleCallbacks {

                // A pause drops every pending message and the dialog, and resets the resume tag so
                // the next resume checks again.
                override fun onActivityPaused(activity: Activity) {
                    alreadyResumeTagMap[activity.hashCode()] = false
                    onClear()
                }

                override fun onActivityResumed(activity: Activity) {
                    if (alreadyResumeTagMap[activity.hashCode()] == true) return
                    alreadyResumeTagMap[activity.hashCode()] = true
                    if (!isNeedCheck()) {
                        MyLog.d("fast_game_anti", "onActivityResumed fastPlayType = $fastPlayType  不走防沉迷流程")
                        return
                    }
                    MyLog.d("fast_game_anti", "FastPlayAntiAddictionManager.onActivityResumed activityName = ${activity.javaClass.name}")
                    // After a one-second delay the game id is read: for cloud games from the game
                    // activity's intent, otherwise from the start bundle via initData. A zero id
                    // under the release-mode condition raises an exception inside this coroutine;
                    // otherwise check runs.
                    launch(Dispatchers.Main) {
                        delay(1000)
                        if (fastPlayType == "cloudGame") {
                            if ("com.m4399.gamecenter.plugin.cloudgame.GameActivity" == activity.javaClass.name) {
                                val data = activity.intent?.extras
                                initGameIdByCloudGame(data)
                            }
                            if (gameId == 0 && 2 == BaseApplication.getApplication().startupConfig.releaseMode) {
                                MyLog.d("fast_game_anti", "gameId 为0 即将抛出异常")
                                throw RuntimeException("防沉迷检测流程 gameId must not zero")
                            }
                        } else {
                            val bundle = AppManagerHelper.INSTANCE.startParam
                            initData(bundle ?: Bundle(), "onActivityResumed")
                            if (gameId == 0 && 2 == BaseApplication.getApplication().startupConfig.releaseMode) {
                                MyLog.d("fast_game_anti", "gameId 为0 即将抛出异常")
                                throw RuntimeException("防沉迷检测流程 gameId must not zero")
                            }
                        }
                        check(activity, fastPlayAntiAddictionLevel, antiAddictionLevel)
                    }
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }
            }
        }
        activity.application.unregisterActivityLifecycleCallbacks(activityLifeCycleCallback)
        activity.application.registerActivityLifecycleCallbacks(activityLifeCycleCallback)
    }

    /**
     * Shows the adult-verification text at most once per process, tracked by isAlreadyToast; empty
     * text shows nothing and leaves the flag unset, so a later non-empty text still appears.
     */
    fun toastAlreadyAuth(activity: Activity?, adultText: String?) {
        MyLog.d("fast_game_anti", "toastAlreadyAuth  adultText = $adultText isAlreadyToast = $isAlreadyToast")
        if (!TextUtils.isEmpty(adultText) && !isAlreadyToast) {
            isAlreadyToast = true
            Toast.makeText(activity, adultText, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Walks the framework ActivityThread's activity records through reflection and returns the
     * paused flag of the record holding this activity. Returns false for a null activity, when no
     * record matches, or when the flag is not a Boolean.
     */
    fun isPauseByActivity(activity: Activity?): Boolean {
        activity ?: return false
        val mCurrentActivityThread = RefInvoker.invoke("android.app.ActivityThread", "currentActivityThread")
        val mActivities = RefInvoker.getFieldValue(mCurrentActivityThread, "mActivities") as Map<*, *>
        for (activityRecord in mActivities.values) {
            val mInternalActivity = RefInvoker.getFieldValue(activityRecord, "activity") as Activity
            if (mInternalActivity == activity) {
                val mPaused = RefInvoker.getFieldValue(activityRecord, "paused") as? Boolean
                return mPaused ?: false
            }
        }
        return false
    }

    /**
     * 初始化数据
     */
    fun initData(bundle: Bundle, from: String): Boolean {
        // Each field is overwritten only when its key is present, so a later call with a sparser
        // bundle keeps earlier values.
        if (bundle.containsKey("gameId")) {
            gameId = NumberUtils.toInt(bundle.getString("gameId", "0"))
        }
        if (bundle.containsKey("fast.game.package.name")) {
            gamePackName = bundle.getString("fast.game.package.name", "")
        }
        if (TextUtils.isEmpty(gamePackName)) {
            gamePackName = AppManagerHelper.INSTANCE.packageName
        }
        FastPlayEnvironment.packageName = gamePackName
        //类型判断
        if (bundle.containsKey("fast_play_type")) {
            fastPlayType = bundle.getString("fast_play_type", "fastPlayGame")
        }
        if (bundle.containsKey("anti.addiction.level")) {
            fastPlayAntiAddictionLevel = bundle.getInt("anti.addiction.level", 0)
        }
        if (bundle.containsKey("nor.game.anti.addiction.level")) {
            antiAddictionLevel = bundle.getInt("nor.game.anti.addiction.level", 0)
        }
        // Either of these two package names forces the cloud-game type, whatever the bundle said.
        if ((gamePackName == "com.m4399.gamecenter.cloudgame"
                        || gamePackName == "com.m4399.gamecenter.cloudgamemg")
                && fastPlayType != "cloudGame") {
            fastPlayType = "cloudGame"
        }
        if (bundle.containsKey("need_exit_game_on_failure")) {
            isNeedExitGameOnFailure = bundle.getBoolean("need_exit_game_on_failure", true)
        }
        MyLog.d("fast_game_anti", "initData from $from fastPlayType = $fastPlayType gamePackName = $gamePackName gameId = $gameId  fastPlayAntiAddictionLevel = $fastPlayAntiAddictionLevel antiAddictionLevel = $antiAddictionLevel")
        // The result tells afterApplicationCreate whether to start polling; the resume path
        // ignores it.
        if (!isNeedCheck()) {
            MyLog.d("fast_game_anti", "initData from $from fastPlayType = $fastPlayType  不走防沉迷流程")
            return false
        }
        return true
    }

    /**
     * 是否走防沉迷流程
     */
    fun isNeedCheck(): Boolean {
        // True only when the type is one of the three supported ones, the package is not one of
        // two excluded names and the environment's error-model flag is off.
        val isNeetCheckType = isNeedCheckBusiness(fastPlayType)
        val isTimedError = gamePackName == "com.m4399.minigame" || gamePackName == "com.m4399.youpai"
        return isNeetCheckType && !isTimedError && !FastPlayEnvironment.isErrorModelOpenFastPlay
    }

    /**
     * 是否需要走防沉迷流程业务
     */
    fun isNeedCheckBusiness(fastPlayType: String?): Boolean {
        // Null, or any type other than fastPlayGame, cloudGame and miniApp, disables checking.
        fastPlayType ?: return false
        return when (fastPlayType) {
            "fastPlayGame" -> true
            "cloudGame" -> true
            "miniApp" -> true
            else -> false
        }
    }

    /**
     * 通过云游戏gameId
     */
    fun initGameIdByCloudGame(bundle: Bundle?) {
        bundle ?: return
        // A missing game_id key yields 0, which replaces any earlier id and makes check skip.
        val newGameId = bundle.getInt("game_id", 0)
        MyLog.d("fast_game_anti", "initGameIdByCloudGame gameId = $gameId newGameId = $newGameId")
        gameId = newGameId
    }

    /**
     * Picks a live, unpaused activity, falling back to the current one when the given one is
     * destroyed, and records it. It clears the previous check, stores the levels and stamps the
     * request time. On success the command list is scheduled and the verification toast may show;
     * on failure the game may be closed. Both happen only if no newer check has started since.
     */
    fun check(activity: Activity?, fastPLayAntiAddictionLevel: Int, antiAddictionLevel: Int) {
        if (gameId == 0) {
            MyLog.d("fast_game_anti", "gameId未赋值 不检测")
            return
        }
        var currentActivity = activity
        if (ActivityStateUtils.isDestroy(currentActivity)) {
            currentActivity = CA.getCurrentActivityFromAH()
        }
        if (ActivityStateUtils.isDestroy(currentActivity)) return
        if (isPauseByActivity(currentActivity)) return
        srAlreadyCheckActivity = SoftReference<Activity>(currentActivity)
        onClear()
        fastPlayAntiAddictionLevel = fastPLayAntiAddictionLevel
        this.antiAddictionLevel = antiAddictionLevel
        //毫秒为单位
        val elapsedRealtime = SystemClock.elapsedRealtime()
        MyLog.d("fast_game_anti", "发起防沉迷请求 activity name = ${currentActivity!!.javaClass.name} hashCode = ${currentActivity.hashCode()}")
        currentCheckMillTime = elapsedRealtime
        launch(Dispatchers.Main) {
            // Example: cloudGame gives 1, miniApp gives 2, fastPlayGame and anything else give 0.
            val cmdType = when (fastPlayType) {
                "cloudGame" -> 1
                "miniApp" -> 2
                else -> 0
            }
            // The last argument is true only while the verification toast has not yet been shown.
            val dp = FastPlayAntiAddictionDp(gameId, fastPLayAntiAddictionLevel, antiAddictionLevel, cmdType, !isAlreadyToast)
            val result = dp.syncResult()
            result.onSuccess {
                if (currentCheckMillTime == elapsedRealtime) {
                    if (!dp.cmdList.isNullOrEmpty()) {
                        checkPlayGame(currentActivity!!, dp.cmdList!!, dp.getGameWaitCheckTime(), fastPLayAntiAddictionLevel, antiAddictionLevel)
                    }
                    // Cloud games never get the verification toast.
                    if (fastPlayType != "cloudGame") {
                        toastAlreadyAuth(currentActivity, dp.adultText)
                    }
                }
            }
            result.onFailure {
                val ex = it as NetworkException
                it.printStackTrace()
                MyLog.d("fast_game_anti", "配置数据请求失败  e = ${ex.message} code = ${ex.code} content = ${ex.content}")
                if (currentCheckMillTime == elapsedRealtime) {
                    //关闭快速启动游戏
                    exitGameOnFailure(currentActivity!!)
                }
            }
        }
    }

    /**
     * 快速启动异常处理
     */
    fun exitGameOnFailure(activity: Activity) {
        // When the start bundle turned this off nothing happens, not even the toast; otherwise the
        // game is closed 2000 ms after the toast so it can be read.
        if (!isNeedExitGameOnFailure) return
        Toast.makeText(activity, getString(R.string.get_network_time_error), Toast.LENGTH_SHORT).show()
        AppUtils.runOnUiThread(Runnable {
            finishGame()
        }, 2000L)
    }

    private fun finishGame() {
        // Any other type closes nothing.
        when (fastPlayType) {
            "fastPlayGame" -> {
                //轻量关闭快速启动游戏
                FastPLayUtils.finishGame(gamePackName)
            }
            "cloudGame" -> {
                //关闭快速启动游戏
                AppManagerHelper.INSTANCE.finishAllActivity(gamePackName)
            }
            "miniApp" -> {
                //关闭小游戏
                RxBus.get().post("kill_mini_app", "")
            }
        }
    }

    /**
     * 检查游戏需要执行的cmd
     */
    fun checkPlayGame(activity: Activity, cmdList: List<FastGameAntiAddictionModel>, todaySafeTimes: List<Long>, fastPlayAntiAddictionLevel: Int, antiAddictionLevel: Int) {
        if (playGameCheckHandler == null) {
            playGameCheckHandler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    var activityThean = activity
                    if (ActivityStateUtils.isDestroy(activityThean)) {
                        activityThean = CA.getCurrentActivityFromAH()
                    }
                    if (!ActivityStateUtils.isDestroy(activityThean)) {
                        // Resolves to this object's four-argument handleMessage, not the Handler's
                        // own.
                        handleMessage(msg, activityThean, fastPlayAntiAddictionLevel, antiAddictionLevel)
                    }
                }
            }
        }
        cmdList.forEach {
            val execMillTime = it.getExecMillTime()
            when (it.type) {
                TYPE_POPUP -> {
                    // A popup whose exec time is zero or already past shows at once; otherwise it
                    // waits the difference, e.g. exec at now + 90000 shows after 90 s.
                    val millSecond = if (execMillTime == 0L || execMillTime <= NetworkDataProvider.getNetworkDateline()) 0L else (execMillTime - NetworkDataProvider.getNetworkDateline())
                    val msg = Message.obtain()
                    msg.what = Handle_Play_Fast_Game_Check_Code
                    msg.obj = it
                    playGameCheckHandler!!.sendMessageDelayed(msg, millSecond)
                    // Reminders are queued 10, 5 and 1 minute before each safe time, with msg.obj
                    // holding the minutes. E.g. a safe time 12 minutes away queues them after 2, 7
                    // and 11 minutes; 3 minutes away queues only the 1-minute one.
                    todaySafeTimes.forEach { safeTime ->
                        val remainAllTimeList = arrayListOf(10 * 60 * 1000L, 5 * 60 * 1000L, 1 * 60 * 1000L)
                        remainAllTimeList.forEach { remainTime ->
                            val sendTime = safeTime - remainTime - NetworkDataProvider.getNetworkDateline()
                            val remainAllTime = Message.obtain()
                            remainAllTime.what = Handle_Play_Fast_Game_Remain_Code
                            remainAllTime.obj = remainTime / 1000 / 60
                            if (sendTime > 0) {
                                playGameCheckHandler?.sendMessageDelayed(remainAllTime, sendTime)
                            }
                        }
                    }
                }
                // Login polling starts at once; handleMessage re-queues it at the command's
                // interval.
                TYPE_SCROLL_NEED_LOGIN -> {
                    val msg = Message.obtain()
                    msg.what = Handle_Play_Fast_Game_Check_Login_Status_Code
                    msg.obj = it.intervalMillSecond
                    playGameCheckHandler!!.sendMessageDelayed(msg, 0)
                }
            }
        }
    }

    /**
     * 更新用户请求头登录信息  防沉迷接口
     */
    fun updateLoginHeader(token: String, authCode: String, pauth: String, ptUid: String, from: String) {
        // Each credential goes to persisted config and the in-memory environment, and all but the
        // user id also become request headers; passing empty strings clears them all, as onJump
        // does on code 799.
        Config.setValue(SysConfigKey.AUTH_LOGIN_TOKEN, token)
        FastPlayEnvironment.loginUserToken = token
        FastPlayEnvironment.updateRequestHeader("mauth", token)

        Config.setValue(SysConfigKey.AUTH_LOGIN_CODE, authCode)
        FastPlayEnvironment.loginUserCode = authCode
        FastPlayEnvironment.updateRequestHeader("mauthcode", authCode)

        Config.setValue(SysConfigKey.AUTH_PAUTH, pauth)
        FastPlayEnvironment.loginUserPAuth = pauth
        FastPlayEnvironment.updateRequestHeader("pauth", pauth)

        Config.setValue(SysConfigKey.AUTH_USER_ID, ptUid)
        FastPlayEnvironment.uid = ptUid
        StartBundleHelper.updateEnvironment()

        // The start-parameter token is read only to log whether it is empty.
        val bundle = AppManagerHelper.INSTANCE.startParam
        val startParamsEnv = (bundle ?: Bundle()).getString("fast_play_env")
        val startParamsEnvJsonObject = JSONUtils.parseJSONObjectFromString(startParamsEnv)
        val startParamsToken = JSONUtils.getString("loginUserToken", startParamsEnvJsonObject)
        // 只记录令牌是否为空，不输出令牌内容
        MyLog.d("fast_game_anti", "登录页返回 更新启动参数里的登录信息 from = $from StartParamToken isEmpty = ${TextUtils.isEmpty(startParamsToken)}  token isEmpty = ${TextUtils.isEmpty(token)}")
    }

    fun handleMessage(msg: Message, activity: Activity, fastPlayAntiAddictionLevel: Int, antiAddictionLevel: Int) {
        when (msg.what) {
            Handle_Play_Fast_Game_Check_Code -> {
                val model = msg.obj as FastGameAntiAddictionModel
                openDialog(activity, model)
            }
            Handle_Play_Fast_Game_Remain_Code -> {
                val remainTime = msg.obj
                // The minute count from the reminder message is inserted into an HTML string
                // resource.
                showPlayGameRemainTime(activity, Html.fromHtml(BaseApplication.getApplication().getString(R.string.anti_addiction_remain_time, remainTime.toString())))
            }
            Handle_Play_Fast_Game_Check_Login_Status_Code -> {
                val internalTime = msg.obj as Long
                // Code 799 starts a new check and shows the login-invalid toast; any other failure
                // may close the game; success does nothing. The next poll is queued below whatever
                // the request returns.
                launch(Dispatchers.Main) {
                    MyLog.d("fast_game_anti", "轮询检查登录状态")
                    val result = checkLoginInvalid()
                    result.onFailure {
                        val ex = it as NetworkException
                        MyLog.d("fast_game_anti", "登录状态接口返回失败code = ${ex.code}  message = ${ex.message}")
                        if (ex.code == 799) {
                            // check calls onClear, which also removes the poll queued below;
                            // whether polling resumes depends on the new command list.
                            check(activity, fastPlayAntiAddictionLevel, antiAddictionLevel)
                            Toast.makeText(activity, getString(R.string.anti_addiction_login_invalid), Toast.LENGTH_SHORT).show()
                        } else {
                            //关闭快速启动游戏 提示异常
                            exitGameOnFailure(activity)
                        }
                    }
                }
                val msgInternal = Message.obtain()
                msgInternal.what = Handle_Play_Fast_Game_Check_Login_Status_Code
                msgInternal.obj = internalTime
                // This runs from playGameCheckHandler itself, so the handler is still set here.
                playGameCheckHandler!!.sendMessageDelayed(msgInternal, internalTime)
            }
        }
    }

    /**
     * 检测登录失效
     */
    private suspend fun checkLoginInvalid(): Result<LoginValidCheckDp> {
        // Reads the same stored credentials that updateLoginHeader writes.
        val token = Config.getValue<String>(SysConfigKey.AUTH_LOGIN_TOKEN)
        val authCode = Config.getValue<String>(SysConfigKey.AUTH_LOGIN_CODE)
        val pauth = Config.getValue<String>(SysConfigKey.AUTH_PAUTH)
        val uid = Config.getValue<String>(SysConfigKey.AUTH_USER_ID)
        val dp = LoginValidCheckDp(token, authCode, pauth, uid)
        return dp.syncResult()
    }

    /**
     * Popups are always supported; login polling only when a non-empty pauth is stored.
     */
    fun isSupportCmd(type: String): Boolean {
        return type == TYPE_POPUP || (type == TYPE_SCROLL_NEED_LOGIN && !TextUtils.isEmpty(Config.getValue(SysConfigKey.AUTH_PAUTH)))
    }

    private fun showPlayGameRemainTime(activity: Activity, str: Spanned) {
        // The empty click listener makes the view clickable, so taps on it are consumed instead of
        // reaching views below.
        PlayGameRemainTimeView(activity).run {
            setOnClickListener {
            }
            bindView(activity, str)
        }
    }

    private fun openDialog(activity: Activity, model: FastGameAntiAddictionModel) {
        onClearUpdateTimeTimer()
        var isDelayShow = false
        // A dialog already showing on the same activity is dismissed and the new one waits 2000
        // ms; otherwise it shows at once. The countdown is cancelled first in either case.
        if (isAntiDialogShowing(activity)) {
            dialog?.dismiss()
            isDelayShow = true
        }
        launch(Dispatchers.Main) {
            if (isDelayShow) delay(2000)
            dialog = FastPlayAntiAddictionDialog(activity, (BaseApplication.getApplication()))
            dialog!!.run {
                openDialog(model, object : IOnDialogClickListener {
                    override fun onBtnClick(btnModel: FastGameAntiAddictionModel.BtnModel) {
                        onJump(activity, btnModel.jump)
                    }

                    override fun onModifyClick(jump: JSONObject) {
                        onJump(activity, jump)
                    }
                })
            }
        }
    }

    /**
     * Routes a dialog button by its jump target; unknown or missing routes do nothing.
     */
    fun onJump(activity: Activity, jump: JSONObject) {
        val router = RouterUtils.getUrl(jump)
        router?.run {
            when (router) {
                "fastgame/exit" -> {
                    finishGame()
                }
                "fastgame/iknow" -> {
                    dialog?.dismiss()
                }
                "user/guardian", "user/authentication" -> {
                    open(activity, jump)
                }
                "login" -> {
                    //检测是否已经过登录接口
                    val token = Config.getValue<String>(SysConfigKey.AUTH_LOGIN_TOKEN)
                    val authCode = Config.getValue<String>(SysConfigKey.AUTH_LOGIN_CODE)
                    val ptUid = Config.getValue<String>(SysConfigKey.AUTH_USER_ID)
                    // A missing token, code or user id means nobody is logged in, so the login
                    // screen opens without asking the server.
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(authCode) || TextUtils.isEmpty(ptUid)) {
                        open(activity, jump)
                        dialog?.dismiss()
                    } else {
                        // On code 799 the credentials are cleared and the jump is flagged before
                        // opening; any other failure shows the error and keeps the dialog; success
                        // opens the login screen anyway.
                        launch(Dispatchers.Main) {
                            //请求登录状态检测接口
                            MyLog.d("fast_game_anti", "打开登录页面检查登录状态")
                            val result = checkLoginInvalid()
                            result.onFailure {
                                val ex = it as NetworkException
                                MyLog.d("fast_game_anti", "打开登录页面检查接口返回失败code= ${ex.code}")
                                if (ex.code == 799) {
                                    //先清空token以及相关参数数据，然后才做跳转
                                    updateLoginHeader("", "", "", "", "onJumpBy799")
                                    RouterUtils.putParam("loginInvalid", true, jump)
                                    open(activity, jump)
                                    dialog?.dismiss()
                                } else {
                                    Toast.makeText(activity, ex.message, Toast.LENGTH_SHORT).show()
                                }
                            }
                            result.onSuccess {
                                open(activity, jump)
                                dialog?.dismiss()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the proxy screen with an implicit action whose suffix is the plugin process number,
     * limited to this application's package. It passes the orientation, the jump JSON, request
     * code 1 and the receiving class name. Any failure is logged and swallowed.
     */
    fun open(activity: Activity, jump: JSONObject) {
        try {
            val intent = Intent("com.quhe.activity.proxy" + getFastPlayProcessLastNumber())
            MyLog.d("fast_game_anti", "FastPlayAntiAddictionManager open action = ${intent.action}")
            intent.setPackage(BaseApplication.getApplication().packageName)
            intent.putExtra("orientation", activity.requestedOrientation)
            intent.putExtra("jump.json", jump.toString())
            intent.putExtra("requestCode", 1)
            intent.putExtra("className", FastPlayReceiveDataActivity::class.java.name)
            activity.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
            MyLog.d("fast_game_anti", "FastPlayAntiAddictionManager open exception e = ${e.message}")
        }
    }

    private fun getFastPlayProcessLastNumber(): String {
        try {
            // Example: a process name ending in ":AppPlugin3" gives the suffix "3"; any exception
            // logs and falls through to the empty return.
            val startIndex = processName.indexOf(":AppPlugin") + ":AppPlugin".length
            val endIndex = processName.length
            MyLog.d("fast_game_anti", "getFastPlayProcessLastNumber processName = $processName  startIndex = $startIndex  endIndex = $endIndex")
            return processName.substring(startIndex, endIndex)
        } catch (e: Exception) {
            e.printStackTrace()
            MyLog.d("fast_game_anti", "getFastPlayProcessLastNumber exception e = ${e.message}")
        }
        return ""
    }

    /**
     * Returns a title and time text for the next allowed window [start, end] in network
     * milliseconds. Over an hour away gives title 4 and a formatted range. Otherwise title 1 and a
     * minute/second countdown, ticked each second into the open dialog until start, then
     * dismissed. E.g. 30 minutes away gives "30" and "00".
     */
    fun calcAboutTime(nextSafeTimeInterval: Array<Long>): Array<String> {
        val time = arrayOf("", "")
        val startTime = nextSafeTimeInterval[0]
        val endTime = nextSafeTimeInterval[1]
        var currentTime = NetworkDataProvider.getNetworkDateline()
        // Cancelling first means the handler below is always new and captures this call's start
        // time.
        onClearUpdateTimeTimer()
        val startAfter = startTime - currentTime
        if (startAfter > 60 * 60 * 1000) {
            time[0] = getString(R.string.anti_addiction_dialog_time_title_4)
            time[1] = DateUtils.formatDate2StringByInfo2(startTime, endTime) ?: ""
        } else {
            if (updateTimeHandler == null) {
                updateTimeHandler = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        if (msg.what == Handle_Update_Time_Code) {
                            currentTime = NetworkDataProvider.getNetworkDateline()
                            val startTimeRemain = startTime - currentTime
                            if (startTimeRemain > 0) {
                                dialog?.updateTime(formatOneHour(startTimeRemain))
                                updateTimeHandler?.sendEmptyMessageDelayed(Handle_Update_Time_Code, 1000)
                            } else {
                                onClearUpdateTimeTimer()
                                dialog?.dismiss()
                            }
                        }
                    }
                }
            }
            time[0] = getString(R.string.anti_addiction_dialog_time_title_1)
            time[1] = formatOneHour(startAfter)
            updateTimeHandler?.sendEmptyMessageDelayed(Handle_Update_Time_Code, 1000)
        }
        return time
    }

    /**
     * Returns empty text when no application object is available.
     */
    fun getString(resId: Int): String {
        return BaseApplication.getApplication()?.getString(resId) ?: ""
    }

    /**
     * Example: 125000 ms gives minute 2 and second 5, formatted as "02" and "05". Minutes are not
     * capped, so a full hour gives 60.
     */
    fun formatOneHour(time: Long): String {
        val minute = time / (1000 * 60)
        val second = time % (1000 * 60) / 1000
        val minuteString = if (minute < 10) ("0$minute") else minute
        val secondString = if (second < 10) ("0$second") else second
        return BaseApplication.getApplication().resources.getString(R.string.anti_addiction_time_about_hour, minuteString, secondString)
    }

    /**
     * Cancels all scheduled command messages and the countdown, dismisses the dialog and drops the
     * references, so the next check starts with fresh handlers.
     */
    fun onClear() {
        playGameCheckHandler?.removeCallbacksAndMessages(null)
        playGameCheckHandler = null
        onClearUpdateTimeTimer()
        dialog?.dismiss()
        dialog = null
    }

    fun onClearUpdateTimeTimer() {
        updateTimeHandler?.removeCallbacksAndMessages(null)
        updateTimeHandler = null
    }

    /**
     * True only when a dialog exists, is showing and belongs to the given activity.
     */
    private fun isAntiDialogShowing(activity: Activity) =
            dialog != null && dialog!!.isShowing && (ActivityUtils.getActivity(dialog!!.context) == activity)

    fun registerCommonService(manager: CommonServiceMgr) {
        // The service is created only on first lookup of this key.
        manager.registerLazyService("anti.addiction.server.service") {
            FastPlayCommonService()
        }
    }

    fun getExitFastPlayGameCallback(): (() -> Unit)? {
        return exitFastPlayGameCallback
    }

    fun setExitFastPlayGameCallback(exitFastPlayGameCallback: (() -> Unit)?) {
        this.exitFastPlayGameCallback = exitFastPlayGameCallback
    }

    /**
     * Handles only the exit.fast.game command, running the stored exit callback if one is set;
     * every command returns null and the callback variant does nothing.
     */
    class FastPlayCommonService : CommonService {

        override fun exec(cmd: String): Any? {
            return exec(cmd, null)
        }

        override fun exec(cmd: String, params: Bundle?): Any? {
            when (cmd) {
                "exit.fast.game" -> {
                    getExitFastPlayGameCallback()?.invoke()
                }
            }
            return null
        }

        override fun exec(cmd: String, params: Bundle?, callback: CommonService.CommonCallBack?) {
        }
    }
}
