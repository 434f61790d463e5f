/*
 * Tests the hotfix plugin loader with the test acting as host. One test plants a stored upgrade
 * slot whose file does not match its recorded md5. It expects init to delete the file, reset the
 * version and load classes from the app's own loader. Two tests run an upgrade check in the
 * CoreManager process against a local stub server: a matching download must be staged and then
 * promoted, and a changed one must not be staged.
 */
package hotfix

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.pm.api.AppManagerHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import stubs.UpgradeServer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// Plain Application: the test is the host that drives the loader. Each test has its own sandbox
// (instrumentedPackages), so it starts as a new process.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpgradeTest {

    @Test
    @Config(instrumentedPackages = ["hotfix"])
    fun aSlotWhoseMd5DiffersIsRolledBackAndClassesLoadFromTheApp() {
        val app = RuntimeEnvironment.getApplication()
        Logger.init(app)
        val apk = File(app.filesDir, "quhe/1.9.600/quhe.apk").apply { parentFile!!.mkdirs(); writeText("tampered") }
        val sp = app.getSharedPreferences("QuHe", Context.MODE_MULTI_PROCESS)
        // Version 600 is recorded with this path, so init has a slot to verify.
        UpgradeConfig().apply { versionCode = 600; version = "1.9.600"; md5 = "0".repeat(32); path = apk.path }.saveTo(sp)

        HotFixManager.instance.init(app, app.packageName, app.packageName)

        // The rollback deletes the file and zeroes the stored versionCode, and the class then
        // resolves through the app's class loader.
        assertFalse(apk.exists())
        assertEquals(0, UpgradeConfig(sp).versionCode)
        assertSame(app.classLoader, HotFixManager.instance.loadClass("com.pm.api.DefaultAppManager").classLoader)
    }

    @Test
    @Config(instrumentedPackages = ["com.m4399.hotfix.utils"])
    fun theCheckStagesTheServersPluginForTheNextStart() {
        val app = coreManager()
        val plugin = plugin(app)
        check(app, UpgradeServer(plugin, 600, "1.9.600"))

        val staged = UpgradeChecker.pluginLoader.getNewConfig()
        assertEquals(600, staged.versionCode)
        assertArrayEquals(plugin.readBytes(), File(staged.path).readBytes())
        // upgradeIfNewer promotes the staged config, so the next load uses its path.
        UpgradeChecker.pluginLoader.upgradeIfNewer()
        assertEquals(staged.path, UpgradeChecker.pluginLoader.loadConfig().path)
    }

    @Test
    @Config(instrumentedPackages = ["com.m4399.hotfix.utils", "stubs"])
    fun aDownloadWhoseMd5DiffersIsNotStaged() {
        val app = coreManager()
        val plugin = plugin(app)
        // The stub is created before the file is appended to, so what it later serves differs from
        // what it was built from.
        val server = UpgradeServer(plugin, 600, "1.9.600")
        plugin.appendText("changed after it was published")
        check(app, server)

        assertEquals(0, UpgradeChecker.pluginLoader.getNewConfig().versionCode)
        assertFalse(UpgradeChecker.pluginLoader.getVersionFile("1.9.600").exists())
    }

    private fun coreManager(): Application {
        // The process name is set before the application is read, so the code runs as the
        // CoreManager process.
        ShadowApplication.setProcessName("com.m4399.gamecenter.shell:CoreManager")
        return RuntimeEnvironment.getApplication().also { Logger.init(it) }
    }

    /**
     * A minimal zip with a single classes.dex entry of 64 bytes.
     */
    private fun plugin(app: Application) = File(app.cacheDir, "plugin.apk").also { file ->
        ZipOutputStream(file.outputStream()).use { it.putNextEntry(ZipEntry("classes.dex")); it.write(ByteArray(64) { i -> i.toByte() }) }
    }

    /** What the box passes (setUpgradeInfo), then one check, waited for until it records its time. */
    private fun check(app: Application, server: UpgradeServer) {
        try {
            // The upgrade URL and a channel bundle are passed in before the check starts, as the
            // box would pass them.
            AppManagerHelper.INSTANCE.setUpgradeInfo("https://upgrade.example" + UpgradeServer.PATH, Bundle().apply { putString("channel", "box") })
            UpgradeChecker.startUpgradeCheck(app)
            val sp = app.getSharedPreferences("QuHe", Context.MODE_MULTI_PROCESS)
            // Waits up to 30 s for checkTime to be written, and the finally block stops the server
            // even on timeout.
            val end = System.currentTimeMillis() + 30_000
            while (sp.getLong("checkTime", 0) == 0L && System.currentTimeMillis() < end) Thread.sleep(50)
        } finally {
            server.stop()
        }
    }
}
