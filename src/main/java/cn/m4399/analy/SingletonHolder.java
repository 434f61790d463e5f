/*
 * Exposes one shared JsonConverter, created once when the class initializes.
 */
package cn.m4399.analy;

public abstract class SingletonHolder {
    public static final JsonConverter sharedHelper = new JsonConverter();
}
