/*
 * Serializes a list of IStorage elements as a count followed by one framed block per element, and
 * rebuilds the list on load from elements that createInstance supplies.
 */
package com.framework.storage;

import java.util.ArrayList;

/**
 * 数组存储
 */
public class ArrayStorage<T extends IStorage> implements IStorage {

    private ArrayList<T> list;

    public ArrayStorage(ArrayList<T> list) {

        if (list == null)
            throw new NullPointerException("list can not be empty");

        this.list = list;
    }

    @Override
    public void save(ByteWriter writer) {

        writer.write(list.size()); // 数量

        for (int i = 0; i < list.size(); i++) {
            writer.saveNext(list.get(i));
        }
    }

    @Override
    public void load(ByteReader reader) {
        list.clear();
        int count = reader.readInt32();

        for (int i = 0; i < count; i++) {
            T item = createInstance();
            if (item != null) {
                reader.loadNext(item);
                list.add(item);
            }
        }

    }

    /**
     * Returns the element for load to fill; subclasses override it, and a null return means no
     * element is added.
     */
    protected T createInstance(){
        return null;
    }

}
