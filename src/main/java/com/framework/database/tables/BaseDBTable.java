/*
 * Subclasses supply the table name, creation and upgrade steps; dropping by name is shared.
 */
package com.framework.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of a BaseDatabaseAccess database.
 */
public abstract class BaseDBTable {
    protected String tableName;

    public BaseDBTable() {
        // getTableName runs inside this constructor, before subclass fields are initialized, so it
        // must not rely on them.
        tableName = getTableName();
    }

    public abstract String getTableName();

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgradeTable(SQLiteDatabase db, int oldVersion);

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
