/*
 * Opens a named SQLite database through KvOpenHelper and keeps its writable handle for editors
 * such as SqliteKvEditor. close releases the handle through the helper.
 */
package cn.m4399.analy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.Closeable

/**
 * 基于 SQLite 的 Key-Value 存储
 */
class KvDatabase(context: Context, name: String) : Closeable {
    private val openHelper: KvOpenHelper

    private val database: SQLiteDatabase

    init {
        // A name of "x" becomes tagPrefix + "_kv_x", so stores with different names use separate
        // databases.
        val dbName = DB_NAME_PREFIX + name
        openHelper = KvOpenHelper(context, dbName)

        // The database opens in the constructor, so creating a KvDatabase may touch disk and
        // throw. The same handle is returned for the object's whole life.
        this.database = openHelper.writableDatabase
    }

    override fun close() {
        try {
            openHelper.close()
        } catch (t: Throwable) {
            if (AnalyticsGlobals.isDebugMode()) Logger.logThrowable(t)
        }

    }

    internal fun getDatabase(): SQLiteDatabase {
        return database
    }

    companion object {
        private val DB_NAME_PREFIX = AnalyticsGlobals.tagPrefix + "_kv_"

        /**
         * There is one table per value type, and k is the primary key, so each table holds at most
         * one value per key.
         */
        @JvmField
        val CREATE_TABLE_SQL = arrayOf(
            "CREATE TABLE kv_string(k TEXT NOT NULL PRIMARY KEY, v TEXT NOT NULL);", // String
            "CREATE TABLE kv_boolean(k TEXT NOT NULL PRIMARY KEY, v BOOLEAN NOT NULL);", // Boolean
            "CREATE TABLE kv_int(k TEXT NOT NULL PRIMARY KEY, v INT(4) NOT NULL);", // Int
            "CREATE TABLE kv_long(k TEXT NOT NULL PRIMARY KEY, v INT(8) NOT NULL);", // Long
            "CREATE TABLE kv_float(k TEXT NOT NULL PRIMARY KEY, v FLOAT NOT NULL);", // Float
            "CREATE TABLE kv_double(k TEXT NOT NULL PRIMARY KEY, v DOUBLE NOT NULL);" // Double
        )
    }
}
