/*
 * Holds one process-wide default AnalyticsProvider, created when this class initializes.
 */
package cn.m4399.analy;

/**
 * 持有默认的AnalyticsProvider实例
 */
public abstract class ProviderHolder {
    public static final AnalyticsProvider defaultProvider = new AnalyticsProvider();
}
