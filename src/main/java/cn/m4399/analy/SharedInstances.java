/*
 * Holds a single NetworkConfig, created once when this class initializes.
 */
package cn.m4399.analy;

public abstract class SharedInstances {
    public static final NetworkConfig shared = new NetworkConfig();
}
