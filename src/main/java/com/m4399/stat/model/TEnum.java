package com.m4399.stat.model;

/**
 * 一般的枚举类型，代表某个类型的一系列取值
 *<p>
 *
 *
 */
public interface TEnum {
    /**
     * 获得枚举值在集合的枚举类型的位置索引
     *
     * @return int 获得枚举值在集合的枚举类型的位置索引
     */
	int getEnumIndex();
}
