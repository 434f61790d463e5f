package cn.m4399.analy.api

import cn.m4399.analy.ValueGetter

/**
 * 用于延迟获取属性实现类
 */
fun interface MobilePropertyGetter<T> : ValueGetter {
    /**
     * 获取属性的值
     */
    override fun get(name: String): T
}
