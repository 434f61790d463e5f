/*
 * Declares the steps a concrete encoding must supply over a shared transport. A struct is written
 * as pushInStack, field headers with values, the end flag, then popOutStack, and read as
 * currentStepPushIntoStack, headers until type 0, then currentStepPopOutStack.
 */
package com.m4399.stat.serializer;

import com.m4399.stat.model.TException;

/**
 * Writes and reads structs field by field; the scheme class picks how a struct lays out its
 * fields on this protocol.
 */
public abstract class TProtocol {
    /**
     * Subclasses write and read bytes through this transport directly.
     */
    protected final TIOStreamTransport trans;

    protected TProtocol(TIOStreamTransport trans) {
        this.trans = trans;
    }

    /**
     * The compact encoding returns StandardScheme, the tuple one TupleScheme.
     */
    public abstract Class<? extends IScheme> SchemeClass();

    public abstract void pushInStack(TStruct struct) throws TException;

    public abstract void popOutStack() throws TException;

    public abstract void writeTFieldEntrance(TField field) throws TException;

    public abstract void writeFieldEnd() throws TException;

    public abstract void write_0_AsEndFlagOfObject() throws TException;

    public abstract void writeMapInfo(TMap map) throws TException;

    public abstract void writeMapEnd() throws TException;

    public abstract void writeIntValue(int i) throws TException;

    public abstract void writeLongValue(long l) throws TException;

    public abstract void writeStringValue(String s) throws TException;

    public abstract void currentStepPushIntoStack() throws TException;

    public abstract void currentStepPopOutStack() throws TException;

    /**
     * Returns a field of type 0 at the end of a struct, which is how readers stop their loops.
     */
    public abstract TField TFieldDeserializer() throws TException;

    public abstract void readFieldEnd() throws TException;

    public abstract TMap getTMap() throws TException;

    public abstract void readMapEnd() throws TException;

    public abstract int getNextIntValue() throws TException;

    public abstract long getNextLongValue() throws TException;

    public abstract String getStringValue() throws TException;
}
