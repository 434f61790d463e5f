/*
 * Reads and writes encrypted key-value pairs in a SQLite-backed database that keeps one table per
 * value type. Writes go through edit(), which wraps a fresh SqliteKvEditor in EncryptedEditor.
 * Reads encrypt the key the same way, so the stored row matches. Each getter returns the first
 * matching row's value, or null when no row exists.
 */
package cn.m4399.analy

import android.content.Context
import java.io.Closeable

class KeyValueStore(context: Context, name: String) : Closeable {
    companion object {
        /**
         * Must be assigned before it is first read, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: KeyValueStore
    }

    private val database: KvDatabase = KvDatabase(context, name)

    fun edit(): EncryptedEditor {
        val editor = SqliteKvEditor(database)
        return EncryptedEditor(editor)
    }

    fun getInt(key: String): Int? {
        database.getDatabase().query(
                "kv_int", arrayOf("v"),
                "k=?", arrayOf(AesCipher.encrypt(key)),
                null, null, null
        ).run {
            var value: Int? = null
            if (moveToNext()) {
                getColumnIndex("v").let {
                    // A missing v column leaves the result null instead of failing.
                    if (it != -1) value = getInt(it)
                }
            }
            close()
            return value
        }
    }

    fun getLong(key: String): Long? {
        database.getDatabase().query(
                "kv_long", arrayOf("v"),
                "k=?", arrayOf(AesCipher.encrypt(key)),
                null, null, null
        ).run {
            var value: Long? = null
            if (moveToNext()) {
                getColumnIndex("v").let {
                    if (it != -1) value = getLong(it)
                }
            }
            close()
            return value
        }
    }

    fun getString(key: String): String? {
        database.getDatabase().query(
                "kv_string", arrayOf("v"),
                "k=?", arrayOf(AesCipher.encrypt(key)),
                null, null, null
        ).run {
            var value: String? = null
            if (moveToNext()) {
                getColumnIndex("v").let {
                    if (it != -1) value = getString(it)
                }
            }
            close()
            // Only string values were encrypted on write, so only this getter decrypts its result.
            return value?.let { AesCipher.decrypt(it) }
        }
    }

    fun getBoolean(key: String): Boolean? {
        database.getDatabase().query(
                "kv_boolean", arrayOf("v"),
                "k=?", arrayOf(AesCipher.encrypt(key)),
                null, null, null
        ).run {
            var value: Boolean? = null
            if (moveToNext()) {
                getColumnIndex("v").let {
                    // Booleans are stored as integers, so 1 reads as true and any other stored
                    // number reads as false.
                    if (it != -1) value = getInt(it) == 1
                }
            }
            close()
            return value
        }
    }

    override fun close() {
        database.close()
    }
}
