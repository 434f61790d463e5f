package hotfix

import android.app.Application

/**
 * Loads the engine plugin into this process. init prepares the plugin apk once
 * (UpgradeChecker.prepareConfigFile: promote a staged version, or extract the built-in one) and
 * makes it the parent of the app's class loader; loadClass then loads through that loader. Where
 * no plugin apk is there, classes load from the app's own class loader.
 */
class HotFixManager private constructor() {

    companion object {
        private const val TAG = "HotFixManager"

        @JvmStatic
        val instance = HotFixManager()
    }

    /** Null until an init has finished; then every later init returns at once. */
    @Volatile
    private var classLoader: ClassLoader? = null

    /**
     * Runs from several threads and before each engine call. A failed preparation leaves
     * classLoader null, so the next call tries again.
     */
    fun init(app: Application, hostPkg: String, shellPkg: String) {
        if (classLoader != null) return
        synchronized(this) {
            if (classLoader != null) return
            try {
                val apk = UpgradeChecker.prepareConfigFile(app)
                classLoader = if (apk.isFile) ParentDelegateInjector().inject(app, apk) else app.classLoader
                Logger.info(TAG, "init host:$hostPkg, shell:$shellPkg, plugin:$apk, loader:$classLoader")
            } catch (t: Throwable) {
                Logger.error(TAG, "init fail", t)
            }
        }
    }

    /** Throws until an init has finished, so the caller's next call loads again. */
    fun loadClass(name: String): Class<*> =
        (classLoader ?: throw ClassNotFoundException("$name: HotFixManager.init has not finished")).loadClass(name)
}
