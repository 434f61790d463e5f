/*
 * Opens a writable SQLite database through StoreDbHelper, named from the tag prefix plus the
 * caller's name, and reads and writes StoreItem rows of the "store" table (id, data, flag). The
 * database is opened eagerly in the constructor and exposed so callers can run their own counts
 * and deletes. close releases both the database and the helper.
 */
package cn.m4399.analy

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.Closeable

/**
 * A simple Sqlite DB manager.
 */
class SqliteStore(ctx: Context, name: String) : Closeable {

    companion object {
        private val storePrefix = "${AnalyticsGlobals.tagPrefix}_store_"
    }

    private val helper: StoreDbHelper
    val database: SQLiteDatabase

    init {
        helper = StoreDbHelper(ctx, storePrefix + name)
        database = helper.writableDatabase
    }

    fun insert(storeItem: StoreItem) {
        val value = ContentValues(2).apply {
            put("data", storeItem.data)
            put("flag", storeItem.flag)
        }
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed insert
        // leaves the item's id at -1.
        storeItem.id = database.insert("store", null, value)
    }

    /**
     * A null maxCount adds no LIMIT and returns every row. With no ORDER BY, rows come back in
     * whatever order SQLite yields, and an empty table gives an empty list.
     */
    fun queryItems(maxCount: Int?): List<StoreItem> {
        val cursor = database.query(
            "store",
            arrayOf("id", "data", "flag"),
            null, null, null,
            null, null,
            maxCount?.toString()
        )

        val list = if (cursor.count > 0) {
            mutableListOf<StoreItem>().apply {
                while (cursor.moveToNext()) {
                    val id =
                        cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                    val data = cursor.getString(
                        cursor.getColumnIndexOrThrow("data")
                    )
                    val flag =
                        cursor.getInt(cursor.getColumnIndexOrThrow("flag"))
                    add(
                        StoreItem(
                            id = id,
                            data = data,
                            flag = flag
                        )
                    )
                }
            }
        } else {
            emptyList<StoreItem>()
        }

        cursor.close()

        return list
    }

    /**
     * Errors while closing are caught and logged only in debug mode, so close does not pass them
     * on to the caller.
     */
    override fun close() {
        try {
            database.close()
            helper.close()
        } catch (e: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logThrowable(e)
            }
        }
    }
}
