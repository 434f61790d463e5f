package com.framework.swapper.interfaces.impl;

import com.framework.swapper.interfaces.IStorage;

/**
 * Storage root in force until the app registers its own.
 */
public class StorageAdapter implements IStorage {
    @Override
    public String getRootPath() {
        return "app";
    }
}
