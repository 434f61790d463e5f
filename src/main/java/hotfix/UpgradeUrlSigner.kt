/*
 * Builds the signed upgrade-check URL that BaseSigner.fetchConfig requests. Fixed fields, the app
 * and host version codes, a udid, the network type and every entry of the shared bundle go into
 * one map. That map is serialized after BaseSigner.prefix.
 */
package hotfix

import android.content.Context
import android.net.ConnectivityManager
import java.util.Collections
import java.util.TreeMap

class UpgradeUrlSigner : BaseSigner() {
    override fun getBaseUrl(context: Context): String {
        // Reverse key order fixes both the query order and the order in which values are signed.
        // For example, "versionCode" comes before "v", which comes before "udid".
        val params = TreeMap<String, Any>(Collections.reverseOrder())

        params["c"] = "Funnycore"
        params["v"] = 1572
        params["a"] = "getUpgradeInfo"
        params["versionCode"] = UpgradeChecker.config.versionCode
        params["hostVersionCode"] = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

        // 设备标识
        params["udid"] = UpgradeChecker.loadOrCreateUdid()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // Any network other than Wi-Fi, including no active network, is sent as 2.
        if (activeNetwork?.type == ConnectivityManager.TYPE_WIFI) {
            params["network"] = 1
        } else {
            params["network"] = 2
        }

        // A bundle key with the same name as a fixed field replaces that field's value.
        for (key in BaseSigner.bundle.keySet()) {
            params[key] = BaseSigner.bundle.get(key).toString()
        }

        val requestUrl = StringBuilder(BaseSigner.prefix + "?")
            .append(params.entries.map { "${it.key}=${it.value}" }.joinToString("&"))
        // the signature covers every value, the secret included, but the secret is not sent
        params["secret"] = "YOUR_API_SECRET"
        // The values are joined with "|" in the same descending key order, then passed through
        // md5() and appended as sign.
        val sign = params.entries.map { "${it.value}" }.joinToString("|")
        requestUrl.append("&sign=").append(sign.md5())
        return requestUrl.toString()
    }
}
