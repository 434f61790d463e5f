/*
 * Fills an UpgradeConfig from a JSON response's "result" object, marking it NEW when "versionCode"
 * is present.
 */
package hotfix

import org.json.JSONException
import org.json.JSONObject

class ServerUpgradeConfig @Throws(JSONException::class) constructor(jsonStr: String) : UpgradeConfig(jsonStr) {


    @Throws(JSONException::class)
    override fun parseJson(json: JSONObject): UpgradeConfig {

        val result = json.getJSONObject("result")

        // The opt* calls default absent keys to 0 or empty instead of throwing; without
        // versionCode, type stays CURRENT and versionCode stays 0 for checkUpgrade's comparison.
        if (result.has("versionCode")) {
            versionCode = result.optInt("versionCode")
            version = result.optString("versionName")
            md5 = result.optString("md5")
            url = result.optString("downUrl")
            type = NEW
        }
        return this
    }
}
