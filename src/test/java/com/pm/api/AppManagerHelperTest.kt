package com.pm.api

import android.app.Activity
import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import com.pm.api.core.AppCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
// Own sandbox (instrumentedPackages): AppManagerHelper and the engine keep their state per process.
@Config(application = Application::class, instrumentedPackages = ["com.pm.api"])
class AppManagerHelperTest {

    @Test
    fun hostCallsReachTheEngineAndTheGameStartReachesTheCallbacks() {
        val app = RuntimeEnvironment.getApplication()
        val calls = CopyOnWriteArrayList<String>()
        val engine = AppManagerHelper.INSTANCE
        // On the main thread these void calls wait for the first HotFixManager.init and replay in order.
        engine.attachBaseContext(app, null, app.packageName, null, AppManager.Mode.HOST)
        // The engine refuses this queued call; the calls queued after it still replay.
        engine.createShortcut(app, "com.example.game", null)
        val splash = ColorDrawable()
        engine.setPreviewDrawable(splash)
        engine.registerAppCallback(object : AppCallback {
            override fun beforeApplicationCreate(packageName: String, processName: String, application: Application) {
                calls += "before $packageName"
            }

            override fun afterApplicationCreate(packageName: String, processName: String, application: Application) {
                calls += "after $packageName"
            }

            override fun callActivityOnCreate(activity: Activity) {
                calls += "activity"
            }
        })
        engine.onCreate(app)
        // What the box asks of the engine to start a game in this process.
        engine.start("com.example.game", Bundle().apply { putString("fast_play_type", "miniGame") }, false, IntArray(0))

        // Queries wait for the replay up to 3 s only; a slow init must not race them here.
        assertTrue(AppManagerHelper.hotFixCountDownLatch.await(20, TimeUnit.SECONDS))
        assertSame(splash, engine.previewDrawable)
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        assertEquals(listOf("before com.example.game", "after com.example.game", "activity"), calls)
        assertEquals("com.example.game", engine.packageName)
        assertEquals("miniGame", engine.startParam!!.getString("fast_play_type"))
        assertTrue(engine.isMiniGame("com.example.game"))
        engine.updateStartParam("com.example.game", Bundle())
        assertTrue(engine.startParam!!.isEmpty)

        engine.killAppByPkg("com.example.game")
        assertTrue(activity.isFinishing)
    }

    @Test
    // Own sandbox: the process name is read once per process.
    @Config(instrumentedPackages = ["com.pm.api", "com.m4399.hotfix.utils"])
    fun otherProcessesDropVoidCallsAndRefuseQueries() {
        ShadowApplication.setProcessName("com.example.other")
        val app = RuntimeEnvironment.getApplication()
        val engine = AppManagerHelper.INSTANCE
        engine.attachBaseContext(app, null, "com.example.host", null, AppManager.Mode.HOST)
        engine.registerAppCallback(object : AppCallback {})

        assertThrows(IllegalStateException::class.java) { engine.startParam }
        assertNull(DefaultAppManager.appCallback)
    }
}
