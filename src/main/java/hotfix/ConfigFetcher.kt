package hotfix

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONException
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * 当前版本的最新配置信息
 */
interface ConfigFetcher {

    @Throws(
        PackageManager.NameNotFoundException::class,
        IOException::class,
        NoSuchAlgorithmException::class,
        JSONException::class
    )
    /**
     * UpgradeChecker treats a returned versionCode not above the installed one as up to date.
     */
    fun fetchConfig(context: Context): UpgradeConfig
}
