package com.framework.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The framework's FileOutputStream.
 */
public class FileOutputStreamWrapper extends FileOutputStream {
    public FileOutputStreamWrapper(String name) throws FileNotFoundException {
        super(name);
    }

    public FileOutputStreamWrapper(File file) throws FileNotFoundException {
        super(file);
    }
}
