/*
 * Defines the SQLite table that stores key and value text with a numeric date: it reports its
 * name, creates the table once, and makes no change on upgrade.
 */
package com.framework.database.tables;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.framework.utils.ExceptionUtils;

import timber.log.Timber;

public class CachesTable extends BaseDBTable {

    public static final String TABLE_NAME = "caches";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_DATE = "date";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(final SQLiteDatabase db) {
        // The columns are an auto-increment _id, key and value as TEXT, and date as BIGINT. IF NOT
        // EXISTS makes a second call harmless, and the inherited tableName field names the table.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append("(").append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(",").append(COLUMN_KEY).append(" TEXT")
                .append(",").append(COLUMN_VALUE).append(" TEXT")
                .append(",").append(COLUMN_DATE).append(" BIGINT")
                .append(");");

        try {
            db.execSQL(sb.toString());
        } catch (SQLException t) {
            // A failing statement is logged with the table name, then handed to
            // ExceptionUtils.throwActualException, so it is not swallowed.
            Timber.e("couldn't create table %s", tableName);
            ExceptionUtils.throwActualException(t);
        }
    }

    /**
     * Empty, so a version bump leaves these columns as they are.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {

    }
}
