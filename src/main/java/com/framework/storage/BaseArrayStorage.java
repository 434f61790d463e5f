/*
 * Serializes a list of boxed primitives and strings as a count followed by, for each item, its
 * ValueType name as a string and then the value itself. load reads each name back, picks the
 * matching reader call and rebuilds the list in the same order, so a saved Integer comes back as
 * an Integer and a Short as a Short.
 */
package com.framework.storage;

import java.util.ArrayList;

public class BaseArrayStorage implements IStorage {

    private ArrayList mList;

    /**
     * The list is kept by reference, so load refills the caller's own list.
     */
    public BaseArrayStorage(ArrayList list){
        mList = list;
        if(mList == null)
            throw new NullPointerException("list can not be empty");
    }

    @Override
    public void save(ByteWriter writer) {
        writer.write(mList.size());

        for(Object item : mList){

            // Unsupported types end in TypeNotPresentException, and a null item throws
            // NullPointerException at getClass, so the list may hold only String, Boolean, Float,
            // Short, Integer or Long.
            if(item instanceof String){
                writer.write(ValueType.String.toString());
                writer.write((String) item);
            }else  if(item instanceof Boolean){
                writer.write(ValueType.Boolean.toString());
                writer.write((Boolean) item);
            }else  if(item instanceof Float){
                writer.write(ValueType.Float.toString());
                writer.write((Float) item);
            }else  if(item instanceof Short){
                writer.write(ValueType.Int16.toString());
                writer.write((Short) item);
            }else  if(item instanceof Integer){
                writer.write(ValueType.Int32.toString());
                writer.write((Integer) item);
            }else  if(item instanceof Long){
                writer.write(ValueType.Int64.toString());
                writer.write((Long) item);
            } else {
                throw new TypeNotPresentException(item.getClass().getName(),null);
            }

        }

    }

    @Override
    public void load(ByteReader reader) {
        mList.clear();
        int count = reader.readInt32();
        for (int i = 0; i < count; i++) {
            // The tag is parsed with Enum.valueOf, so the saved text must equal a constant name;
            // unknown text throws IllegalArgumentException.
            ValueType type = ValueType.valueOf(reader.readString());
            switch (type){
                case Boolean:
                    mList.add(reader.readBoolean());
                    break;
                case Float:
                    mList.add(reader.readFloat());
                    break;
                case Int16:
                    mList.add(reader.readInt16());
                    break;
                case Int32:
                    mList.add(reader.readInt32());
                    break;
                case Int64:
                    mList.add(reader.readInt64());
                    break;
                case String:
                    mList.add(reader.readString());
                    break;
            }

        }

    }
}
