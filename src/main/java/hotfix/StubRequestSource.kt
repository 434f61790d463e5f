/*
 * Overrides fetchConfig to return a default UpgradeConfig without calling HttpUtil.
 */
package hotfix

import android.content.Context

class StubRequestSource : BaseSigner() {
    override fun fetchConfig(context: Context): UpgradeConfig {
        return UpgradeConfig()
    }

    override fun getBaseUrl(context: Context): String {
        return ""
    }
}
