/*
 * SQLite helper for a caller-given path at schema version 1. On first creation it runs every
 * statement in KvDatabase.CREATE_TABLE_SQL inside one transaction, and upgrades do nothing.
 */
package cn.m4399.analy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class KvOpenHelper extends SQLiteOpenHelper {

    public KvOpenHelper(Context context, String path) {
        super(context, path, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                // 创建表
                for (String sql : KvDatabase.CREATE_TABLE_SQL) {
                    db.execSQL(sql);
                }
                // This is reached only when every statement succeeded. If one throws, this line is
                // skipped, endTransaction rolls all of them back, and the error is logged only
                // when debug mode is on.
                db.setTransactionSuccessful();
            } catch (SQLiteException ex) {
                if (AnalyticsGlobals.isDebugMode()) Logger.logThrowable(ex);
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override public final void onUpgrade(SQLiteDatabase db, int old, int v) {
        // Schema version is 1; nothing to upgrade.
    }
}
