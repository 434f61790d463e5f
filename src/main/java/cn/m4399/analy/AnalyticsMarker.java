/*
 * Empty marker interface that declares no methods.
 */
package cn.m4399.analy;

public interface AnalyticsMarker {
}
