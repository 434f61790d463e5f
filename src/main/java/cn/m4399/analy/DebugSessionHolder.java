/*
 * Static slot for the shared debug session holder; it starts as null.
 */
package cn.m4399.analy;

public abstract class DebugSessionHolder {
    public static TextHolder session;
}
