package hotfix

import android.content.Context

class StubRequestSource : BaseSigner() {
    override fun fetchConfig(context: Context): UpgradeConfig2 {
        return UpgradeConfig2()
    }

    override fun getBaseUrl(context: Context): String {
        return ""
    }
}
