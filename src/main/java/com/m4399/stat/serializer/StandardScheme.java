package com.m4399.stat.serializer;

import com.m4399.stat.model.TBase;

/**
 * 实现 IScheme 接口的标准方案，泛型T为TBase
 *
 *
 */
public abstract class StandardScheme<T extends TBase> implements IScheme<T> {

}
