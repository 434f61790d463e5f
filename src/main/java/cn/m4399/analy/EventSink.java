/*
 * Generic sink over Tracker types: registers listeners and checks products.
 */
package cn.m4399.analy;

public interface EventSink<T extends Tracker> extends AnalyticsInitializer {
    void registerListener(String str, FieldMaskBuilder fieldMaskBuilder);

    boolean isValid(T product);
}
