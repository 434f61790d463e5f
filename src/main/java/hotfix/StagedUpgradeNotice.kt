package hotfix

import android.content.Context

/**
 * Made once a check has staged a newer plugin in the "new" slot. The slot is left as it is: the
 * host process promotes it to "current" at its next start (UpgradeManager.upgradeIfNewer).
 */
class StagedUpgradeNotice(context: Context) {
    init {
        Logger.info(UpgradeChecker.TAG, "new plugin staged in ${context.packageName}, taken at the next start")
    }
}
