/*
 * Mutable holder for a plugin's name, version and URL, all defaulting to empty.
 */
package hotfix

class PluginMeta() {

    var pluginName = ""
    var pluginVersion = ""
    var pluginUrl = ""
}
