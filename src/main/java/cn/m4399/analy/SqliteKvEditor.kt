/*
 * Writes typed key-value pairs into the kv_* tables of a KvDatabase, one table per value type, and
 * returns itself for chaining. The first exception is kept in error. After that, every put or
 * removal is skipped without notice.
 */
package cn.m4399.analy

import android.content.ContentValues

/**
 * Key-Value 编辑器，数据写入 SQLite 的 kv_* 表；第一次出错后不再写入
 */
class SqliteKvEditor(private val store: KvDatabase) : EventPropertyBuilder {

    internal var error: Exception? = null

    override fun put(k: String, v: String): EventPropertyBuilder {
        val values = ContentValues(2)
        values.put("k", k)
        values.put("v", v)

        if (error == null) {
            try {
                // This is a replace rather than an insert: because k is the primary key, a key
                // already in kv_string has its value overwritten.
                store.getDatabase().replaceOrThrow("kv_string", null, values)
            } catch (e: Exception) {
                error = e
            }

        }

        return this
    }

    override fun put(k: String, value: Boolean): EventPropertyBuilder {
        val values = ContentValues(2)
        values.put("k", k)
        values.put("v", value)

        if (error == null) {
            try {
                store.getDatabase().replaceOrThrow("kv_boolean", null, values)
            } catch (e: Exception) {
                error = e
            }

        }

        return this
    }

    /**
     * This overload takes the value first and the key second, unlike the others.
     */
    override fun put(value: Int, k: String): EventPropertyBuilder {
        val values = ContentValues(2)
        values.put("k", k)
        values.put("v", value)

        if (error == null) {
            try {
                store.getDatabase().replaceOrThrow("kv_int", null, values)
            } catch (e: Exception) {
                error = e
            }

        }

        return this
    }

    override fun put(k: String, value: Long): EventPropertyBuilder {
        val values = ContentValues(2)
        values.put("k", k)
        values.put("v", value)

        if (error == null) {
            try {
                store.getDatabase().replaceOrThrow("kv_long", null, values)
            } catch (e: Exception) {
                error = e
            }

        }

        return this
    }

    /**
     * With only a key, this deletes that key from kv_string alone, and rows under the same key in
     * other tables stay. A missing key deletes nothing and sets no error.
     */
    override fun put(k: String): EventPropertyBuilder {
        if (error == null) {
            try {
                store.getDatabase().delete(
                    "kv_string",
                    "k=?",
                    arrayOf(k)
                )
            } catch (e: Exception) {
                error = e
            }

        }

        return this
    }
}
