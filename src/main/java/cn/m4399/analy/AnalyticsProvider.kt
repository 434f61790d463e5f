/*
 * Sets up the analytics SDK in two calls. preInit binds the application context, the namespace and
 * a namespaced KeyValueStore, then passes the context to several modules. init validates options,
 * sets global flags, a random key with its RSA ciphertext and the event URL, and runs each
 * module's initWithOptions. init reads appContext and namespace set by preInit, so preInit has to
 * come first. Each call runs at most once per instance, guarded by its AtomicBoolean.
 */
package cn.m4399.analy

import android.content.Context
import android.text.TextUtils
import cn.m4399.analy.api.MobileAnalytics
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/**
 * 分析统计内核
 */
class AnalyticsProvider {
    /**
     * Set on the first init call, before any work, so later calls return early even if that first
     * call threw.
     */
    val initCalled = AtomicBoolean(false)
    val preInitialized = AtomicBoolean(false)
    /**
     * Becomes true only after init has run every step without throwing.
     */
    var initialized = false
    var ignoredActivities: ArrayList<Int>? = null

    val contextInitializer = ContextInitializer()

    val stateInitializer = StateInitializer()

    val analyticsEntry = AnalyticsEntry()

    val moduleInit = ModuleInitializer()

    val analytics = MobileAnalyticsImpl()

    val heartbeatModule = HeartbeatModule()

    val autoView = AutoViewStatModule()

    val launchInit = LaunchInitializer()

    val lifecycleInstaller = LifecycleCallbackInstaller()

    companion object {
        // Returns a JSON string holding exactly the requested names from runtime storage. A name
        // absent from storage maps to NullJsonAdapter, so with names [a, b] and only a stored, b
        // is written as null.
        fun filterParams(names: List<String>): String {
            val other = AnalyticsRuntime.storage.toJsonObject()
            val defined = JsonObject()
            names.forEach {
                if (other.entries.containsKey(it)) {
                    defined.entries[it] = other.entries[it]!!
                } else {
                    defined.entries[it] = NullJsonAdapter
                }
            }
            return defined.toJsonString("")
        }
    }

    /**
     * 初始化
     */
    @Throws(
        IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        InvalidKeySpecException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun init(options: MobileAnalytics.Initializer) {
        // Validation runs before the once-only guard, so invalid options throw on every call.
        ConfigValidator.validate(options)

        if (initCalled.getAndSet(true)) {
            Logger.logError("already initialize")
            return
        }

        val contextClass = options.options.dialogContextClass
        val verbose = options.options.customMiitMdid
        val mediaId = options.media.mediaId
        val aesKey = options.options.customEventUrl

        // Debug is on only when the stored env is "test"; a missing value defaults to "prod".
        AnalyticsGlobals.debugEnabled = "test" ==
                PrefItem.disabledPref.getString("env", "prod")
        AnalyticsGlobals.sdkClass = contextClass
        AnalyticsGlobals.mediaId = mediaId

        // 随机生成 16 位密钥，并用 RSA 公钥加密
        val chars = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
        )
        val random = SecureRandom()
        val builder = StringBuilder()
        // 16 characters from 36 (0-9, A-Z) chosen with SecureRandom, about 82.7 bits. The plain
        // key goes to aesKey. Its bytes, RSA-encrypted with PKCS#1 v1.5 padding and encoded, go to
        // aesKeyCipherText.
        for (i in 0 until 16) {
            builder.append(chars[random.nextInt(36)])
        }
        val aes = builder.toString()
        // Kotlin's toByteArray uses UTF-8, so the 16 ASCII characters give 16 bytes.
        val bytes = aes.toByteArray()
        val key = RsaKeyProvider.publicKey()
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val individualAesKey = Base64Codec.encodeBase64(cipher.doFinal(bytes))

        AnalyticsGlobals.aesKey = aes
        AnalyticsGlobals.aesKeyCipherText = individualAesKey
        AnalyticsGlobals.enableToTest = verbose
        // An empty or null customEventUrl builds the default URL from a fixed base and the media
        // id. Before that, release() is called on the secondary provider in debug mode and on the
        // primary one otherwise. A non-empty value is used as given.
        AnalyticsGlobals.eventUrl = if (TextUtils.isEmpty(aesKey)) {
            StringBuilder()
                .append("https://events.analytics.example/event/")
                .apply {
                    if (AnalyticsGlobals.debugEnabled) {
                        Endpoints.secondaryProvider.release()
                    } else {
                        Endpoints.primaryProvider.release()
                    }
                }.append(AnalyticsGlobals.mediaId).toString()
        } else {
            aesKey!!
        }

        ignoredActivities = options.options.ignoredActivities

        contextInitializer.config.applyOptions(options.options)

        // Identifier collection starts only when the miit option is set, using the context stored
        // by preInit.
        if (options.options.miit) {
            IdentifierManager.init(AnalyticsGlobals.appContext)
        }

        AnalyticsRuntime.registry.initWithOptions(options)
        stateInitializer.initWithOptions(options)
        analyticsEntry.store.initWithOptions(options)
        // With a non-empty namespace, the sid refresh and the A/B test, heartbeat, auto view and
        // launch modules are all skipped. Only the registry, state initializer and entry store get
        // the options.
        val noNamespace = AnalyticsGlobals.namespace.isEmpty()
        if (noNamespace) {
            moduleInit.store.maybeRefreshSid()
            if (options.options.abTest) {
                analytics.helper.initWithOptions(options)
            }
            heartbeatModule.initWithOptions(options)
            autoView.initWithOptions(options)
            launchInit.module.initWithOptions(options)
        }
        // Lifecycle debug callbacks are installed only in debug mode, after all other modules.
        if (AnalyticsGlobals.isDebugMode()) {
            // 设置生命周期调试回调
            lifecycleInstaller.initWithOptions(options)
        }
        initialized = true
    }

    fun preInit(appCtx: Context, namespace: String) {
        // As in init, a second call only logs an error.
        if (preInitialized.getAndSet(true)) {
            Logger.logError("already preInitialize")
            return
        }

        val app = appCtx.applicationContext
        AnalyticsGlobals.appContext = app
        AnalyticsGlobals.namespace = namespace

        // The store category is "default" for an empty namespace, else "default:" plus the
        // namespace, so each namespace gets its own storage.
        val categoryName = if (AnalyticsGlobals.namespace.isEmpty()) {
            "default"
        } else {
            "default:${AnalyticsGlobals.namespace}"
        }
        KeyValueStore.instance = KeyValueStore(app, categoryName)

        // These receivers get the caller's context as passed, not the application context stored
        // above.
        AnalyticsRuntime.registry.initContext(appCtx)
        analyticsEntry.store.initContext(appCtx)
        analytics.helper.initContext(appCtx)
        launchInit.initContext(appCtx)
    }
}
