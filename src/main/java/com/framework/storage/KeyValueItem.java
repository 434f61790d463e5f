/*
 * Holds one key-table entry: the key, its value type and the byte offset of the value within the
 * payload that follows the table.
 */
package com.framework.storage;

class KeyValueItem{

    private String mKey;
    private ValueType mType;
    private int mPostion;

    public KeyValueItem(String key,ValueType type,int postion){
        mKey = key;
        mType = type;
        mPostion = postion;
    }

    public String getKey(){
        return mKey;
    }

    public ValueType getType(){
        return mType;
    }

    public int getPostion(){
        return mPostion;
    }

}
