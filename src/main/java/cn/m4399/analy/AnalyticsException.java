/*
 * Exception carrying either a wrapped cause or a plain message.
 */
package cn.m4399.analy;

public final class AnalyticsException extends Exception {
    public AnalyticsException(Exception exc) {
        super(exc);
    }

    public AnalyticsException(String str) {
        super(str);
    }
}
