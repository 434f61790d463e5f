package com.m4399.stat.serializer;

import com.m4399.stat.model.TBase;
import com.m4399.stat.model.TException;

/**
 * TBase使用的定义序列化和反序列化方案的接口
 *
 *
 */
public interface IScheme<T extends TBase> {

    /**
     * 定义序列化协议
     * 
     * @param iprot
     *            序列化协议模板
     * @param object
     *            TBase类对象object的引用
     * @throws TException
     *             序列化过程出错时抛出
     */
	void serializer(TProtocol iprot, T object) throws TException;
	
    /**
     * 定义反序列化协议
     * 
     * @param oprot
     *            序列化协议模板
     * @param object
     *            TBase类对象object的引用
     * @throws TException
     *             反序列化过程出错时抛出
     */
	void deserializer(TProtocol oprot, T object) throws TException;
}
