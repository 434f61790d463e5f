/*
 * Moves the app start time, alive time and end-completion flag left in the user preferences into
 * the key-value store under "app_life." keys. Each value is removed from the preferences once it
 * has been copied.
 */
package cn.m4399.analy

/**
 * Automatically report the app startup and life cycle data.
 */
class AppLifeCycle {
    companion object {

        fun recordAppLife(tracker: AppLifeCycle) {
            val editor = KeyValueStore.instance.edit()
            val pref = PrefItem.userPref
            if (pref.contains("app_start_milliseconds")) {
                val prefKey = DesCipher.encrypt("app_start_milliseconds")
                // The long is read directly from the underlying preferences under the encrypted
                // key name. If that raw entry is absent, 0 is written instead.
                val startMillis = if (pref.preferences.contains(prefKey)) {
                    pref.preferences.getLong(prefKey, 0L)
                } else {
                    0L
                }
                editor.put("app_life.app_start_milliseconds", startMillis)
                // Because the entry is removed after copying, each value moves only once; a later
                // call skips this block until the value is stored again.
                pref.remove("app_start_milliseconds")
            }
            if (pref.contains("app_alive_milliseconds")) {
                val prefKey = DesCipher.encrypt("app_alive_milliseconds")
                val aliveMillis = if (pref.preferences.contains(prefKey)) {
                    pref.preferences.getLong(prefKey, 0L)
                } else {
                    0L
                }
                editor.put("app_life.app_alive_milliseconds", aliveMillis)
                pref.remove("app_alive_milliseconds")
            }
            if (pref.contains("app_end_complete")) {
                val endCompleted = pref.getBoolean("app_end_complete")
                editor.put("app_life.app_end_completed", endCompleted)
                pref.remove("app_end_complete")
            }
        }
    }
}
