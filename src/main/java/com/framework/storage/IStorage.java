/*
 * Objects save to a ByteWriter and load back, in the same order, from a ByteReader.
 */
package com.framework.storage;

public interface IStorage {

    byte[] INST_BEGIN = {};
    byte[] HAVE_KEYS = {};

    void save(ByteWriter writer);

    void load(ByteReader reader);
}
