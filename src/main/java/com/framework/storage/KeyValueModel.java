/*
 * Tracks one keyed record: a header of key name, data position and length, plus current and
 * pending data bytes.
 */
package com.framework.storage;

class KeyValueModel {
    private boolean mIsNew;
    private long mDataPostion;
    private long mHeadPostion = -1;
    private int mLenght;
    private String mKeyName;
    private byte[] mData;
    private byte[] mNewData;

    public KeyValueModel(){

    }

    /**
     * Only this constructor sets mIsNew; a model made with no arguments is not new.
     */
    public KeyValueModel(String key){
        mIsNew = true;
        setKeyName(key);
    }

    public void setKeyName(String value){
        mKeyName = value;
    }

    public String getKeyName(){
        return  mKeyName;
    }

    public boolean isNew(){
        return mIsNew;
    }

    /**
     * Records where the header starts, then writes name, data position and length in the order
     * loadHead reads them.
     */
    public void saveHead(StreamWriter writer){
        mHeadPostion = writer.postion();
        writer.write(mKeyName);
        writer.write(mDataPostion);
        writer.write(mLenght);
    }

    public void loadHead(StreamReader reader){
        mHeadPostion = reader.getFilePointer();
        mKeyName = reader.readString();
        mDataPostion = reader.readInt64();
        mLenght = reader.readInt32();
    }

    /**
     * For a new model the pending data also becomes the current data and sets the length;
     * otherwise the current data and length stay as they were.
     */
    public void setNewData(byte[] data){
        mNewData = data;
        if(isNew() && data != null){
            setData(data);
        }
    }

    /**
     * null is ignored, keeping the previous data and length.
     */
    public void setData(byte[] data){
        if(data != null){
            mData = data;
            mLenght = data.length;
        }
    }

    public byte[] getData(){
        return mData;
    }

    public byte[] getNewData(){
        return mNewData;
    }

    public int getDataLenght(){
        return mLenght;
    }

    public long getDataPostion(){
        return  mDataPostion;
    }

    public void setDataPostion(long dataPost){
        mDataPostion = dataPost;
    }

    public long getHeadPostion(){
        return mHeadPostion;
    }
}
