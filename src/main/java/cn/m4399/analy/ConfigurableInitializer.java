/*
 * Marker subtype of AnalyticsInitializer that declares no methods of its own.
 */
package cn.m4399.analy;

public interface ConfigurableInitializer extends AnalyticsInitializer {
}
