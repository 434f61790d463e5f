package com.m.objectss.Serializer;

import com.m.objectss.Jett;
import com.m.objectss.io.Input;
import com.m.objectss.io.Output;

/**
 * Writes and reads the values of one type.
 */
public interface ISerializer<T> {

    void write(Jett jett, Output output, T object);

    T read(Jett jett, Input input, Class<T> type);
}
