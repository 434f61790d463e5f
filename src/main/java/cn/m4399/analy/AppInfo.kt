/*
 * Collects identity data about the host app and its version history. The data is exposed as JSON
 * through JsonSerializer under the SerializedName keys and refilled by JsonConverter in parseFrom.
 * initContext moves four legacy version keys from PrefItem.debugPref into KeyValueStore.
 * initWithOptions reads version, package, label, signature and process name, takes overrides from
 * the options, and compares the current version with the last stored one to fill the
 * previous-version fields. copy returns a clone whose fields are all Strings, so reassigning the
 * copy's fields leaves the source unchanged.
 */
package cn.m4399.analy

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import cn.m4399.analy.api.MobileAnalytics
import java.lang.reflect.InvocationTargetException

class AppInfo : AnalyticsInitializer, JsonConvertible, Cloneable {
    @SerializedName(name = "\$app_label")
    var appLabel = ""
        private set

    @SerializedName(name = "\$version_code")
    var appVersionCode = ""
        private set

    @SerializedName(name = "\$app_version")
    var appVersionName = ""
        private set

    /**
     * The three custom fields stay empty unless options.appInfo is supplied.
     */
    @SerializedName(name = "\$custom_version_code")
    private var customAppVersionCode = ""

    @SerializedName(name = "\$custom_app_version")
    private var customAppVersionName = ""

    @SerializedName(name = "\$custom_package_name")
    private var customPackageName = ""

    @SerializedName(name = "\$package_name")
    var packageName = ""
        private set

    /**
     * The previous-version fields hold the version recorded before the current one, or empty when
     * there was none.
     */
    @SerializedName(name = "\$pre_version_code")
    private var preAppVersionCode = ""

    @SerializedName(name = "\$pre_app_version")
    private var preAppVersionName = ""

    @SerializedName(name = "\$process_name")
    private var processName = ""

    @SerializedName(name = "\$sign_cert_sha256")
    var signCertSha256 = ""
        private set

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        val context = AnalyticsGlobals.appContext

        // ======== Basic info ========
        appVersionName = try {
            // packageInfoOf returns null when the package is missing, so the !! throws and the
            // catch turns that into an empty name.
            packageInfoOf(context)!!.versionName ?: ""
        } catch (e: Exception) {
            Logger.log(6, "Get app version failed: %s", e.message)
            ""
        }
        appVersionCode = try {
            // On failure the code falls back to 0, so appVersionCode becomes the string "0" rather
            // than empty like appVersionName.
            packageInfoOf(context)!!.versionCode
        } catch (e: Exception) {
            Logger.log(6, "Get app version failed: %s", e.message)
            0
        }.toString()
        packageName = context.packageName
        appLabel = AppUtils.getAppLabel(context) ?: ""
        signCertSha256 = AppUtils.signCertSha256(context)
        // ======== Process name ========
        processName = AppUtils.getProcessName(context)

        // ======== Custom app info from the options ========
        val appInfo = initializer.options.appInfo
        if (appInfo != null) {
            customAppVersionName = appInfo.versionName
            customAppVersionCode = appInfo.versionCode
            customPackageName = appInfo.packageName
        }

        // ======== Handle history versions ========
        val lastName = KeyValueStore.instance.getString(SP_KEY_LAST_APP_VERSION_NAME) ?: ""
        val lastCode = KeyValueStore.instance.getString(SP_KEY_LAST_APP_VERSION_CODE) ?: ""
        // Example: stored last 1.0/10 with current 1.1/11 takes the else branch, which makes
        // 1.0/10 the previous version and saves 1.1/11 as last. The next launch of 1.1/11 matches
        // and reloads 1.0/10 as previous. On a first run last is empty, so the else branch stores
        // empty previous values.
        if (appVersionName == lastName && appVersionCode == lastCode) {
            // Reload history version
            preAppVersionName = KeyValueStore.instance.getString(SP_KEY_PREVIOUS_APP_VERSION_NAME) ?: ""
            preAppVersionCode = KeyValueStore.instance.getString(SP_KEY_PREVIOUS_APP_VERSION_CODE) ?: ""
        } else {
            // The version has changed: last version -> previous version
            preAppVersionName = lastName
            preAppVersionCode = lastCode
            // All four keys go through one editor: previous takes the old last values, and last
            // takes the current version.
            KeyValueStore.instance.edit()
                .put(SP_KEY_PREVIOUS_APP_VERSION_NAME, preAppVersionName)
                .put(SP_KEY_PREVIOUS_APP_VERSION_CODE, preAppVersionCode)
                .put(SP_KEY_LAST_APP_VERSION_NAME, appVersionName)
                .put(SP_KEY_LAST_APP_VERSION_CODE, appVersionCode)
        }
    }

    // Returns null (after logging) when the package cannot be found.
    private fun packageInfoOf(context: Context): PackageInfo? {
        val packageName = context.packageName
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.log(6, "Package with given name not found: %s", e.message)
            null
        }
    }

    /**
     * Object.clone copies fields shallowly, which is enough here since every field is a String.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    fun copy(): AppInfo {
        return clone() as AppInfo
    }

    /**
     * Restore the previous version info from old sp
     */
    fun restorePreviousVersion() {
        // Reads from PrefItem.debugPref, not the defaultPref used for first install time. Each of
        // the four keys is copied only when present, defaults to empty, and is then passed to
        // old.remove. A missing key leaves its counterpart in the store untouched.
        val sp = KeyValueStore.instance.edit()
        val old = PrefItem.debugPref

        old.takeIf { it.contains(OLD_SP_KEY_PREVIOUS_APP_VERSION_NAME) }?.let {
            val versionOfPre = old.getString(OLD_SP_KEY_PREVIOUS_APP_VERSION_NAME, "")!!
            sp.put(SP_KEY_PREVIOUS_APP_VERSION_NAME, versionOfPre)
            old.remove(OLD_SP_KEY_PREVIOUS_APP_VERSION_NAME)
        }
        old.takeIf { it.contains(OLD_SP_KEY_PREVIOUS_APP_VERSION_CODE) }?.let {
            val versionOfPre = old.getString(OLD_SP_KEY_PREVIOUS_APP_VERSION_CODE, "")!!
            sp.put(SP_KEY_PREVIOUS_APP_VERSION_CODE, versionOfPre)
            old.remove(OLD_SP_KEY_PREVIOUS_APP_VERSION_CODE)
        }
        old.takeIf { it.contains(OLD_SP_KEY_LAST_APP_VERSION_NAME) }?.let {
            val lastVersion = old.getString(OLD_SP_KEY_LAST_APP_VERSION_NAME, "")!!
            sp.put(SP_KEY_LAST_APP_VERSION_NAME, lastVersion)
            old.remove(OLD_SP_KEY_LAST_APP_VERSION_NAME)
        }
        old.takeIf { it.contains(OLD_SP_KEY_LAST_APP_VERSION_CODE) }?.let {
            val lastVersion = old.getString(OLD_SP_KEY_LAST_APP_VERSION_CODE, "")!!
            sp.put(SP_KEY_LAST_APP_VERSION_CODE, lastVersion)
            old.remove(OLD_SP_KEY_LAST_APP_VERSION_CODE)
        }
    }

    override fun toJsonObject(): JsonObject {
        return JsonSerializer.serialize(this)
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Fields are filled from the JSON by JsonConverter, and reflection failures surface as the
     * declared exceptions.
     */
    override fun parseFrom(jsonObject: JsonObject) {
        JsonConverter.fillFromJson(this, jsonObject)
    }

    /**
     * Any failure during migration is swallowed and logged only in debug mode, so context setup
     * does not throw from here.
     */
    override fun initContext(context: Context) {
        try {
            // Move the old sp data into the store and remove it if it exists.
            restorePreviousVersion()
        } catch (e: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) Logger.logThrowable(e)
        }
    }

    /**
     * New keys carry an appinfo. prefix; the OLD_ keys are the unprefixed names read from
     * debugPref.
     */
    companion object {
        private const val SP_KEY_PREVIOUS_APP_VERSION_NAME = "appinfo.previous_app_version_name"
        private const val SP_KEY_PREVIOUS_APP_VERSION_CODE = "appinfo.previous_app_version_code"
        private const val SP_KEY_LAST_APP_VERSION_NAME = "appinfo.last_app_version_name"
        private const val SP_KEY_LAST_APP_VERSION_CODE = "appinfo.last_app_version_code"
        private const val OLD_SP_KEY_PREVIOUS_APP_VERSION_NAME = "previous_app_version_name"
        private const val OLD_SP_KEY_PREVIOUS_APP_VERSION_CODE = "previous_app_version_code"
        private const val OLD_SP_KEY_LAST_APP_VERSION_NAME = "last_app_version_name"
        private const val OLD_SP_KEY_LAST_APP_VERSION_CODE = "last_app_version_code"
    }
}
