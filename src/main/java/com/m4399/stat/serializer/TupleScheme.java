package com.m4399.stat.serializer;

import com.m4399.stat.model.TBase;

/**
 * Scheme that writes a struct's fields in a fixed order without field headers.
 */
public abstract class TupleScheme<T extends TBase> implements IScheme<T> {

}
