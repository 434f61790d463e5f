/*
 * Keeps failed requests as rows under FrameworkDatabaseAccess's failure URI: save inserts a model,
 * delete removes one row by id, and a load parses the cursor into an in-memory list.
 * buildContentValues maps a model to the url, params, method and api type columns for insert;
 * parseCursorData fills the list and clearAllData empties it.
 */
package com.framework.providers.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.framework.database.BaseDatabaseAccess;
import com.framework.database.FrameworkDatabaseAccess;
import com.framework.database.tables.HttpFailureTable;
import com.framework.models.BaseModel;
import com.framework.models.failure.HttpFailureModel;
import com.framework.net.ILoadPageEventListener;
import com.framework.providers.DatabaseDataProvider;

import java.util.ArrayList;

/**
 * The failed requests kept in the http_failure table.
 */
public class HttpFailureDataProvider extends DatabaseDataProvider {
    /**
     * getFailureRequests hands out this same list, so callers see later loads and clears.
     */
    private final ArrayList<HttpFailureModel> mFailureRequests = new ArrayList<>();

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return FrameworkDatabaseAccess.getInstance();
    }

    private Uri getUri() {
        return FrameworkDatabaseAccess.getInstance().HTTP_FAILURE_CONTENT_URI;
    }

    public void saveHttpFailureData(HttpFailureModel model) {
        insert(getUri(), model, null);
    }

    public void deleteHttpFailureData(int id) {
        // The id becomes a path segment, e.g. id 7 gives the failure URI followed by "/7".
        delete(Uri.withAppendedPath(getUri(), String.valueOf(id)), null);
    }

    public ArrayList<HttpFailureModel> getFailureRequests() {
        return mFailureRequests;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        loadData(getUri(), listener);
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // Rows are appended to what is already in the list; emptying it is left to clearAllData.
        while (cursor.moveToNext()) {
            HttpFailureModel model = new HttpFailureModel();
            model.parseCursor(cursor);
            mFailureRequests.add(model);
        }
    }

    @Override
    protected ContentValues buildContentValues(BaseModel model) {
        // Only an HttpFailureModel may be passed here; the cast throws for any other model.
        HttpFailureModel failure = (HttpFailureModel) model;
        ContentValues cv = new ContentValues();
        cv.put(HttpFailureTable.COLUMN_URL, failure.getUrl());
        cv.put(HttpFailureTable.COLUMN_PARAMS, failure.getParams());
        cv.put(HttpFailureTable.COLUMN_METHOD, failure.getMethod());
        cv.put(HttpFailureTable.COLUMN_API_TYPE, failure.getApiType());
        return cv;
    }

    @Override
    protected void clearAllData() {
        mFailureRequests.clear();
    }

    @Override
    public boolean isEmpty() {
        return mFailureRequests.isEmpty();
    }
}
