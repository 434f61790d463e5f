/*
 * Fluent setter whose put overloads take a key, a key with a string, boolean or long value, or an
 * index with a string, and return a builder so calls chain.
 */
package cn.m4399.analy;

public interface EventPropertyBuilder {
    EventPropertyBuilder put(String key);

    EventPropertyBuilder put(String key, String value);

    EventPropertyBuilder put(int index, String value);

    EventPropertyBuilder put(String key, boolean value);

    EventPropertyBuilder put(String key, long value);
}
