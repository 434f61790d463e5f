/*
 * Loads the initial profile state from the options' state string into ProfileJsonLoader,
 * decrypting the string first when it carries the encrypted prefix.
 */
package cn.m4399.analy

import android.content.Context
import cn.m4399.analy.api.MobileAnalytics

class StateInitializer : AnalyticsInitializer {
    private val stateStore = ProfileJsonLoader

    override fun initWithOptions(initializer: MobileAnalytics.Initializer) {
        val stateFallback = initializer.options.state
        if (stateFallback.isNotEmpty()) {
            try {
                var content = stateFallback
                // The prefix "encrypted:" is 10 characters long, so substring(10) passes only the
                // text after it to DesCipher.
                if (stateFallback.startsWith("encrypted:")) {
                    content = DesCipher.decrypt(stateFallback.substring(10))
                }
                stateStore.populateFromJson(content)
            } catch (ex: Exception) {
                Logger.logError(ex)
            }
        }
    }

    override fun initContext(context: Context) {
        throw NullPointerException()
    }
}
