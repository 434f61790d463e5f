/*
 * Lookup interface that returns the value stored for a string key.
 */
package cn.m4399.analy;

public interface ValueGetter {
    /**
     * 根据传入键返回相应值
     */
    Object get(final String key);
}
