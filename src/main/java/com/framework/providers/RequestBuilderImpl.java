/*
 * Stores request parameters in maps keyed by level, each created on first use by getData. put and
 * putAll without a level choose their level from the static flag. Headers go into one flat map.
 * The domain type stays at -1 until setDomainType is called, and isSet checks for that.
 */
package com.framework.providers;

import java.util.HashMap;
import java.util.Map;

class RequestBuilderImpl  implements RequestBuilder{


    private int mMethod = 1;
    private boolean isStatic = false;
    private boolean isReadCache = false;
    private int mDomainType = -1;
    HashMap<Integer ,HashMap<String, Object>> mData = new HashMap<>();
    HashMap<String, String> mHeader = new HashMap<>();

    public RequestBuilderImpl() {

    }

    public RequestBuilder setStatic(boolean aStatic) {
        isStatic = aStatic;
        return this;
    }

    /**
     * Even a read creates and stores an empty map. For example, getData(5) on a new builder adds
     * key 5 to mData.
     */
    public HashMap<String, Object> getData(int rank) {
        if ( mData.containsKey(rank) ) {
            return mData.get(rank);
        } else {
            HashMap<String, Object> newData = new HashMap<>();
            mData.put(rank, newData);
            return newData;
        }
    }

    @Override
    public RequestBuilder put(String k, Object v) {
        // 如果是动态请求 高优先级
        if ( isStatic ) {
            // 静态请求 第2优先级 与 Model 顶层同级
            getData(2).put(k, v);
        } else {
            // 动态请求 第1优先级 与 Model 顶层同级
            getData(3).put(k, v);
        }
        return this;
    }

    @Override
    public RequestBuilder putAll(Map<String, Object> data) {
        // Bulk puts use a level one below single puts in the same mode: static gives 1 for putAll
        // and 2 for put, dynamic gives 2 and 3.
        if ( isStatic ) {
            getData(1).putAll(data);
        } else {
            getData(2).putAll(data);
        }
        return this;
    }

    @Override
    public RequestBuilder put(String k, Object v, int level) {
        getData(level).put(k, v);
        return this;
    }

    @Override
    public RequestBuilder putAll(Map<String, Object> data, int level) {
        getData(level).putAll(data);
        return this;
    }

    @Override
    public RequestBuilder setDomainType(int aServerIndex) {
        mDomainType = aServerIndex;
        return this;
    }

    @Override
    public RequestBuilder setReadCache(boolean aReadCache) {
        isReadCache = aReadCache;
        return this;
    }

    @Override
    public RequestBuilder putHeader(String k, String v) {
        mHeader.put(k, v);
        return this;
    }

    /**
     * -1 means no server index has been chosen.
     */
    public boolean isSet() {
        return mDomainType != -1;
    }
    public boolean isReadCache() {
        return this.isReadCache;
    }
    public int getDomainType() {
        return mDomainType;
    }

    @Override
    public boolean isStatic() {
        return isStatic;
    }

}
