/*
 * Holds one package version's metadata and can be built empty, from JSON through the overridable
 * parseJson, or from SharedPreferences. type both labels the record and prefixes its preference
 * keys, so a CURRENT and a NEW config sit side by side in the same preferences.
 */
package hotfix

import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject

open class UpgradeConfig {

    companion object {
        const val CURRENT = "current"
        const val NEW = "new"

    }

    /**
     * Changing type before loadFrom or saveTo switches which key set is read or written, for
     * example "current_md5" versus "new_md5".
     */
    var type = CURRENT
    var pkg = ""
    var versionCode = 0
    var version = ""
    var md5 = ""
    var path = ""
    var url = ""
    var libSoSize = 0

    constructor()

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this() {
        // parseJson runs after the property defaults are assigned, so the values a subclass
        // override sets are kept.
        parseJson(json)
    }

    @Throws(JSONException::class)
    constructor(jsonStr: String) : this() {
        // A blank string skips parsing and leaves every field at its default.
        if (jsonStr.isNotBlank()) {
            parseJson(JSONObject(jsonStr))
        }
    }

    constructor(sp: SharedPreferences) : this() {
        // type is still CURRENT here, so this reads the current_ keys.
        loadFrom(sp)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so a ServerUpgradeConfig never equals a
        // PluginUpgradeConfig with identical fields.
        if (javaClass != other?.javaClass) return false

        other as UpgradeConfig

        if (type != other.type) return false
        if (pkg != other.pkg) return false
        if (versionCode != other.versionCode) return false
        if (version != other.version) return false
        if (md5 != other.md5) return false
        if (path != other.path) return false
        if (url != other.url) return false
        if (libSoSize != other.libSoSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + pkg.hashCode()
        result = 31 * result + versionCode
        result = 31 * result + version.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + libSoSize
        return result
    }

    override fun toString(): String {
        return "${javaClass.simpleName}(type='$type',pkg='$pkg', versionCode=$versionCode, version=$version, md5='$md5', path='$path', url='$url', libSoSize='$libSoSize')"
    }

    @Throws(JSONException::class)
    open fun parseJson(json: JSONObject): UpgradeConfig {
        return this
    }

    fun loadFrom(sp: SharedPreferences): UpgradeConfig {
        // Missing keys fall back to empty strings and 0.
        pkg = sp.getString("${type}_pkg", "")!!
        versionCode = sp.getInt("${type}_versionCode", 0)
        version = sp.getString("${type}_version", "")!!
        md5 = sp.getString("${type}_md5", "")!!
        path = sp.getString("${type}_path", "")!!
        url = sp.getString("${type}_url", "")!!
        libSoSize = sp.getInt("${type}_libSoSize", 0)
        return this
    }

    fun saveTo(sp: SharedPreferences): UpgradeConfig {
        sp.edit().apply {
            putString("${type}_pkg", pkg)
            putInt("${type}_versionCode", versionCode)
            putString("${type}_version", version)
            putString("${type}_md5", md5)
            putString("${type}_path", path)
            putString("${type}_url", url)
            putInt("${type}_libSoSize", libSoSize)
            // commit blocks until the write finishes, unlike apply.
            commit()
        }
        return this
    }
}
