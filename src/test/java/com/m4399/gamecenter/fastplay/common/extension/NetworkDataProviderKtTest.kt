/*
 * Checks the coroutine wrappers syncResult and sync over a data provider. syncResult yields a
 * Result holding either the same provider or a NetworkException carrying the server's code and
 * message. sync throws a CoroutineException whose message names the request path. setUp installs a
 * token config, and each request must then carry its value in an x-t header. tearDown stops
 * ApiServer and resets the provider's dispatch setting to null so no setting is left for later
 * tests.
 */
package com.m4399.gamecenter.fastplay.common.extension

import com.framework.providers.NetworkDataProvider
import com.m4399.gamecenter.fastplay.common.antiaddiction.LoginValidCheckDp
import com.m4399.gamecenter.fastplay.common.httpcrypt.NetworkTokenFastPlayMgr
import com.m4399.gamecenter.shell.app.NetApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ApiServer

/** The coroutine wrappers over a provider, with the token layer's dispatcher in the path. */
@RunWith(RobolectricTestRunner::class)
class NetworkDataProviderKtTest {
    @get:Rule
    val app = NetApp()

    @Before
    fun setUp() {
        ApiServer.start()
        NetworkTokenFastPlayMgr.setUpConfig("""{"token":"xt-1"}""")
    }

    @After
    fun tearDown() {
        ApiServer.stop()
        NetworkDataProvider.configDispatch(null)
    }

    @Test
    fun wrappersResumeWithTheProviderOrTheServerError() = runBlocking(Dispatchers.IO) {
        val dp = LoginValidCheckDp("adult-token", "", "", "1001")
        // On success the Result holds the very provider that was loaded, not a copy.
        assertSame(dp, dp.syncResult().getOrThrow())
        assertEquals("xt-1", ApiServer.received()[0].headers["x-t"])

        // The cast throws ClassCastException if the failure is anything other than a
        // NetworkException, so the type is checked as well as the fields.
        val failure = LoginValidCheckDp("", "", "", "5").syncResult().exceptionOrNull() as NetworkException
        assertEquals(799, failure.code)
        assertEquals("login expired, please log in again", failure.message)
        try {
            LoginValidCheckDp("", "", "", "5").sync<LoginValidCheckDp>()
            // Reached only if sync returned normally.
            throw AssertionError("no failure")
        } catch (e: CoroutineException) {
            assertTrue(e.msg.contains("log-check.html"))
        }
    }
}
