/*
 * Process-wide database named "framework" at version 1 with two tables, CachesTable and
 * HttpFailureTable, each exposed through a content URI built during construction; its onUpgrade
 * does nothing.
 */
package com.framework.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.framework.database.tables.BaseDBTable;
import com.framework.database.tables.CachesTable;
import com.framework.database.tables.HttpFailureTable;

public class FrameworkDatabaseAccess extends BaseDatabaseAccess {
	private static FrameworkDatabaseAccess mDatabaseAccess;
	/**
	 * Creates the single instance lazily under the class lock, so concurrent first calls build it
	 * only once.
	 */
	public static FrameworkDatabaseAccess getInstance() {
		synchronized (FrameworkDatabaseAccess.class) {
			if (mDatabaseAccess == null) {
				mDatabaseAccess = new FrameworkDatabaseAccess();
			}
		}
		return mDatabaseAccess;
	}


	/**
	 * Assigned by initTables, which runs inside the base constructor; these fields have no
	 * initializers of their own, so those values survive construction.
	 */
	public Uri CACHES_CONTENT_URI;
	public Uri HTTP_FAILURE_CONTENT_URI;

	@Override
	protected void initTables() {
		// 初始化表及其 URI
		BaseDBTable dbTable = null;
		dbTable = new CachesTable();
		CACHES_CONTENT_URI = buidTableUri(dbTable.getTableName());
		mTables.add(dbTable);
		dbTable = new HttpFailureTable();
		HTTP_FAILURE_CONTENT_URI = buidTableUri(dbTable.getTableName());
		mTables.add(dbTable);
	}

	@Override
	public String getDatabaseName() {
		return "framework";
	}

	@Override
	public int getDatabaseVersion() {
		return 1;
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
