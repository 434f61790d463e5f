/*
 * Loads provider data from a database access object. It queries by URI, or with raw SQL when the
 * URI is null, and both paths use the shared projection, selection, args and sort fields. loadData
 * ignores a call while a load is running, then runs asynchronously through a ThreadCallback by
 * default, or synchronously when isAsync is overridden. In both modes a null cursor ends the load
 * with onFailure and code -200. Otherwise parseCursorData consumes the cursor, finish marks the
 * single-page load done, onSuccess fires, and the cursor is closed. Insert, update and delete
 * helpers build ContentValues from a model and forward results to the caller's callback.
 */
package com.framework.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.framework.database.BaseDatabaseAccess;
import com.framework.manager.threadpool.ThreadCallback;
import com.framework.models.BaseModel;
import com.framework.net.ILoadPageEventListener;

import timber.log.Timber;

public abstract class DatabaseDataProvider extends BaseDataProvider {


    public DatabaseDataProvider() {
        dataSourceMethod = DATABASE;
    }

    /**
     * When the URI is null, selection holds the whole SQL statement passed to sqlQuery or
     * syncSqlQuery, not just a WHERE clause.
     */
    protected String[] projection = null;
    protected String selection = null;
    protected String[] selectionArgs = null;
    protected String sortOrder = null;

    protected abstract BaseDatabaseAccess getDatabaseAccess();

    /**
     * Sets haveMore to false, so a database load always counts as the last page. It also clears
     * dataLoading, so the guard in loadData lets the next load through.
     */
    private void finish() {
        haveMore = false;
        dataLoading = false;
        dataLoaded = true;
        dataReloading = false;
    }

    private void loadDataAsync(Uri uri, final ILoadPageEventListener pageLoadListener) {

        // onBefore fires on the calling thread before the query is queued.
        if (pageLoadListener != null)
            pageLoadListener.onBefore();

        ThreadCallback<Cursor> callback = new ThreadCallback<Cursor>() {
            @Override
            public void onCompleted(Cursor cursor) {
                try {
                    if (cursor == null) {
                        DatabaseDataProvider.this.finish();
                        if (pageLoadListener != null) {
                            pageLoadListener.onFailure(new NullPointerException("获取了空游标"), -200, null, -1, null);
                        }
                        return;
                    }

                    // In the async path old data is cleared only after a non-null cursor arrives,
                    // so the previous data stays in place if the query fails.
                    if (dataReloading) {
                        clearAllData();
                    }
                    parseCursorData(cursor);

                    DatabaseDataProvider.this.finish();
                    if (pageLoadListener != null) {
                        pageLoadListener.onSuccess();
                    }
                } finally {
                    // The cursor is closed even if parseCursorData throws; a null cursor has
                    // already been handled above.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        if (uri != null) {
            getDatabaseAccess().query(uri, projection, selection, selectionArgs, sortOrder, callback);
        } else {
            getDatabaseAccess().sqlQuery(selection, selectionArgs, callback);
        }
    }

    /**
     * 解析数据
     * 
     * @param cursor
     */
    protected abstract void parseCursorData(Cursor cursor);

    private void loadDataSync(Uri uri, final ILoadPageEventListener pageLoadListener) {

        if (pageLoadListener != null)
            pageLoadListener.onBefore();

        // Unlike the async path, this clears old data before querying, so a failed reload leaves
        // the provider empty.
        if (dataReloading) {
            clearAllData();
        }
        Cursor cursor = null;
        try {
            if (uri != null) {
                cursor = getDatabaseAccess().syncQuery(uri, projection, selection, selectionArgs, sortOrder);
            } else {
                cursor = getDatabaseAccess().syncSqlQuery(selection, selectionArgs);
            }

            if (cursor == null) {
                finish();
                if (pageLoadListener != null) {
                    pageLoadListener.onFailure(new NullPointerException("获取了空游标"), -200, null, -1, null);
                }
                return;
            }

            parseCursorData(cursor);

            finish();
            if (pageLoadListener != null)
                pageLoadListener.onSuccess();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected void loadData(Uri uri, final ILoadPageEventListener pageLoadListener) {

        // A call made while a load is running returns with no listener callback at all, not even
        // onBefore.
        if (dataLoading)
            return;

        dataLoading = true;

        if (isAsync()) {
            loadDataAsync(uri, pageLoadListener);
        } else {
            loadDataSync(uri, pageLoadListener);
        }
    }

    /**
     * Subclasses return false to run the query and parsing on the calling thread.
     */
    protected boolean isAsync() {
        return true;
    }

    /**
     * Returns silently, without calling the callback, when the model is null or buildContentValues
     * yields null. Otherwise it updates the rows matched by the shared selection fields.
     */
    protected void insertOrUpdate(Uri uri, BaseModel model, final ThreadCallback<Long> callback) {

        if (model == null)
            return;

        ContentValues cv = buildContentValues(model);
        if (cv == null)
            return;

        ThreadCallback<Long> threadCallback = new ThreadCallback<Long>() {

            @Override
            public void onCompleted(Long new_id) {
                Timber.d("保存成功：%s", new_id);
                if (callback != null)
                    callback.onCompleted(new_id);
            }
        };

        getDatabaseAccess().update(uri, cv, selection, selectionArgs, threadCallback);
    }

    /**
     * The default returns null, so insert and insertOrUpdate do nothing unless a subclass
     * overrides this.
     */
    protected ContentValues buildContentValues(BaseModel model) {
        return null;
    }

    protected void insert(Uri uri, BaseModel model, final ThreadCallback<Long> callback) {

        if (model == null)
            return;

        ContentValues cv = buildContentValues(model);
        if (cv == null)
            return;

        ThreadCallback<Long> threadCallback = new ThreadCallback<Long>() {

            @Override
            public void onCompleted(Long new_id) {
                Timber.d("保存成功：%s", new_id);
                if (callback != null)
                    callback.onCompleted(new_id);
            }
        };

        getDatabaseAccess().insert(uri, cv, threadCallback);
    }

    protected void delete(Uri uri, final ThreadCallback<Integer> callback) {

        ThreadCallback<Integer> threadCallback = new ThreadCallback<Integer>() {

            @Override
            public void onCompleted(Integer new_id) {
                // The value is the number of deleted rows, which is logged only when it is
                // positive.
                if (new_id > 0) {
                    Timber.d("删除记录数：%d", new_id);
                }
                if (callback != null)
                    callback.onCompleted(new_id);
            }
        };

        getDatabaseAccess().delete(uri, selection, selectionArgs, threadCallback);
    }

    /**
     * The returned cursor is not closed here; the caller must close it.
     */
    protected Cursor syncQuery(Uri uri) {
        return getDatabaseAccess().syncQuery(uri, projection, selection, selectionArgs, sortOrder);
    }
}
