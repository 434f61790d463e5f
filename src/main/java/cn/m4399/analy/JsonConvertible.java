/*
 * Contract for types that read themselves from, and write themselves to, a JsonObject; parseFrom
 * may throw reflection exceptions.
 */
package cn.m4399.analy;

import java.lang.reflect.InvocationTargetException;

/**
 * json解析模型。抽象出序列化和反序列化处理
 * json与对象之间的解析模型
 */
public interface JsonConvertible {
    void parseFrom(JsonObject json) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    JsonObject toJsonObject();
}
