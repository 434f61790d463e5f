/*
 * Fills an UpgradeConfig from a JSON response's "result" object, setting type NEW only when that
 * object has a "packag" key.
 */
package hotfix

import org.json.JSONException
import org.json.JSONObject

class PluginUpgradeConfig @Throws(JSONException::class) constructor(json: String) : UpgradeConfig(json) {

    @Throws(JSONException::class)
    override fun parseJson(json: JSONObject): UpgradeConfig {

        val result = json.getJSONObject("result")

        // Once "packag" exists, the get* calls make every other key mandatory and throw
        // JSONException if one is absent.
        if (result.has("packag")) {
            pkg = result.getString("packag")
            versionCode = result.getInt("versioncode")
            version = result.getString("version")
            md5 = result.getString("md5")
            url = result.getString("downurl")
            type = NEW
        }
        return this
    }
}
