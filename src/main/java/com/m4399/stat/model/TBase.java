package com.m4399.stat.model;

import com.m4399.stat.serializer.TFieldIdEnum;
import com.m4399.stat.serializer.TProtocol;

import java.io.Serializable;

/**
 * Generic base interface for generated Thrift objects.
 *
 */
public interface TBase<T extends TBase<?, ?>, F extends TFieldIdEnum> extends Serializable {

  /**
   * For primitive types, sets it to standard "falsey" value (0 for integers, false for booleans,
   * etc),</br> but for object types, just sets them to null.
   */
  public void initNull();

  /**
   * 序列化
   * @param iprot
   * @throws TException
   */
  public void serializer(TProtocol iprot) throws TException;

  /**
   * 反序列化
   * @param oprot
   * @throws TException
   */
  public void deserializer(TProtocol oprot) throws TException;


  /**
   * Get the F instance that corresponds to fieldId.
   */
  public F getEnumOf(int fieldId);

  /**
   * get copy
   */
  public TBase<T, F> getCopy();
}
