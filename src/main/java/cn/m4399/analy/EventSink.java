package cn.m4399.analy;

public interface EventSink extends AnalyticsInitializer {
    void registerListener(String str, FieldMaskBuilder fieldMaskBuilder);

    boolean unregisterListener(Tracker tracker);
}
