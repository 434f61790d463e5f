/*
 * A content provider used only for its startup side effect: when the system creates it, onCreate
 * passes the application context to AH.setApplication if AH.getApplication() returns null, then
 * calls CA.getActivity(). Every data method ignores its arguments and returns 0 or null.
 */
package com.framework.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.framework.utils.AH;
import com.framework.utils.CA;

import timber.log.Timber;

/**
 * 自动化初始化 LIB Context内的成员
 * 
 */
public class InitProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {

		// Any exception is logged as a warning and swallowed, so onCreate still returns true and
		// startup continues.
		try {
			Context applicationContext = getContext().getApplicationContext();
			// An application already registered is kept, and a context that is not an Application
			// is skipped.
			if (AH.getApplication() == null && applicationContext instanceof Application) {
				AH.setApplication((Application) applicationContext);
			}
			CA.getActivity();
		} catch (Exception e) {
			Timber.w(e);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
