package com.m4399.stat.serializer;

/**
 * 制定序列化和反序列化方案的模板工厂（工厂方法模式），用于某个字段的序列化和反序列化的实现方法。
 *
 *
 */
public interface SchemeFactory {
	<scheme extends IScheme> scheme buildIScheme();
}
