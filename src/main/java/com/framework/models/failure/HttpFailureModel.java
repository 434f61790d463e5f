/*
 * Row model for a stored failed HTTP request, holding the URL, parameter string, method code and
 * API type under a database id. parseCursor fills every field from the cursor's current row by
 * column name, and getColumnIndexOrThrow throws if a column is missing. isEmpty treats an id of 0
 * as no record. The id has no setter, so it is filled only by parseCursor.
 */
package com.framework.models.failure;

import android.database.Cursor;

import com.framework.models.BaseModel;

public class HttpFailureModel extends BaseModel {

    private int mId;
    private String mUrl;
    private String mParams;
    private int mMethod;
    private int mApiType;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setParams(String params) {
        mParams = params;
    }

    public void setMethod(int method) {
        mMethod = method;
    }

    public void setApiType(int apiType) {
        mApiType = apiType;
    }

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getParams() {
        return mParams;
    }

    public int getMethod() {
        return mMethod;
    }

    public int getApiType() {
        return mApiType;
    }

    @Override
    public boolean isEmpty() {
        // A model filled only through setters stays empty until a cursor row is parsed.
        return (mId == 0);
    }

    @Override
    public void clear() {
        mId = 0;
        mUrl = null;
        mParams = null;
        mMethod = 0;
        mApiType = 0;
    }

    @Override
    public void parseCursor(Cursor cursor) {
        mId = getInt(cursor, "_id");
        mUrl = getString(cursor, "url");
        mParams = getString(cursor, "params");
        mMethod = getInt(cursor, "method");
        mApiType = getInt(cursor, "api_type");
    }
}
