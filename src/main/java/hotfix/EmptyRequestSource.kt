/*
 * A BaseSigner that skips the request: fetchConfig returns a default UpgradeConfig.
 */
package hotfix

import android.content.Context

class EmptyRequestSource: BaseSigner() {
    override fun fetchConfig(context: Context): UpgradeConfig {
        return UpgradeConfig()
    }

    override fun getBaseUrl(context: Context): String {
        return ""
    }
}
