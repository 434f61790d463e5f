package com.framework.swapper.interfaces;

/**
 * Name of the app's directory on each storage volume.
 */
public interface IStorage {
    String getRootPath();
}
