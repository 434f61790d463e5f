/*
 * Checks two behaviours of the shared FrameworkDatabaseAccess instance, with the NetApp rule
 * preparing the app: a batch insert that fails while reading its rows must return null and leave
 * no open transaction on the write database, and a table found by mark 1 must be the very object
 * at index 1 of the table list.
 */
package com.framework.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.m4399.gamecenter.shell.app.NetApp;

@RunWith(RobolectricTestRunner.class)
public class BaseDatabaseAccessTest {
    @Rule
    public final NetApp app = new NetApp();


    @Test
    public void failedBatchInsertEndsItsTransaction() {
        FrameworkDatabaseAccess db = FrameworkDatabaseAccess.getInstance();
        // The list throws from get for any index, and the single added row makes sure the insert
        // tries to read at least one.
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>() {
            @Override
            public ContentValues get(int index) {
                throw new IllegalStateException("row " + index);
            }
        };
        rows.add(new ContentValues());
        assertNull(db.insert(db.HTTP_FAILURE_CONTENT_URI, rows));
        // Checks that the failure above did not leave the write database inside a transaction.
        assertFalse(db.getWriteDb().inTransaction());
    }

    @Test
    public void tableIsFoundByItsMark() {
        FrameworkDatabaseAccess db = FrameworkDatabaseAccess.getInstance();
        assertSame(db.getTables().get(1), db.getTable(1));
    }
}
