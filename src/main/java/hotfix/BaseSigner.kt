/*
 * Fetches an upgrade config. fetchConfig asks the subclass for extra parameters and a URL, calls
 * HttpUtil.get with both, and wraps the reply in ServerUpgradeConfig. prefix and bundle live in
 * the companion, so every subclass shares them.
 */
package hotfix

import android.content.Context
import android.os.Bundle

abstract class BaseSigner : ConfigFetcher {

    open fun getExtraParams(context: Context): Map<String, String> = HashMap()

    abstract fun getBaseUrl(context: Context): String

    override fun fetchConfig(context: Context): UpgradeConfig {
        val extraParams = getExtraParams(context)
        val url = getBaseUrl(context)
        return ServerUpgradeConfig((HttpUtil.get(url, extraParams)))
    }

    companion object {
        var prefix: String = ""
        var bundle: Bundle = Bundle()
    }
}
