/*
 * Opens a SQLite database under the given name at schema version 1 and, on first creation, builds
 * one table "store". The table has an autoincrement id, non-null text data and a non-null integer
 * flag. onUpgrade is empty, so raising the version number changes no schema.
 */
package cn.m4399.analy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class StoreDbHelper extends SQLiteOpenHelper {
    public StoreDbHelper(Context context, String str) {
        super(context, str, null, 1);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase database) {
        if (database != null) {
            database.beginTransaction();
            try {
                // Creation runs inside a transaction. On SQLiteException the error is logged only
                // in debug mode, and endTransaction without a success mark rolls the statement
                // back, leaving no table.
                database.execSQL("CREATE TABLE store(id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, flag INTEGER NOT NULL);");
                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                if (AnalyticsGlobals.isDebugMode()) {
                    Logger.logThrowable(e);
                }
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
