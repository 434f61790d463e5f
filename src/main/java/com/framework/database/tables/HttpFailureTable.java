/*
 * Defines the SQLite table that records HTTP requests by URL, parameter text, and integer-coded
 * method and API type. It reports its name, creates the table once, and leaves it unchanged on
 * upgrade.
 */
package com.framework.database.tables;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.framework.utils.ExceptionUtils;

import timber.log.Timber;

public class HttpFailureTable extends BaseDBTable {

    public static final String TABLE_NAME = "http_failure";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_PARAMS = "params";
    public static final String COLUMN_METHOD = "method";
    public static final String COLUMN_API_TYPE = "api_type";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(final SQLiteDatabase db) {
        // The columns, in order, are an auto-increment _id, url and params as TEXT, and method and
        // api_type as INTEGER. IF NOT EXISTS keeps a repeat call from failing on an existing
        // table.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",")
                .append(COLUMN_URL).append(" TEXT").append(",")
                .append(COLUMN_PARAMS).append(" TEXT").append(",")
                .append(COLUMN_METHOD).append(" INTEGER").append(",")
                .append(COLUMN_API_TYPE).append(" INTEGER")
                .append(");");
        try {
            db.execSQL(sb.toString());
        } catch (SQLException t) {
            // The error is logged with the table name before ExceptionUtils.throwActualException
            // is given the original exception.
            Timber.e("couldn't create table %s", tableName);
            ExceptionUtils.throwActualException(t);
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {

    }
}
