/*
 * Implements both initializer methods and exposes an AppLifecycleObserver that each instance
 * creates on construction and keeps in a final public field.
 */
package cn.m4399.analy;

import android.content.Context;

import cn.m4399.analy.api.MobileAnalytics;

public final class AnalyticsEntry implements AnalyticsInitializer {

    public final AppLifecycleObserver store = new AppLifecycleObserver();

    public AnalyticsEntry() {
        // do nothing
    }

    @Override
    public final void initContext(Context application) {
        throw null;
    }

    @Override
    public final void initWithOptions(MobileAnalytics.Initializer opts) {
        throw null;
    }
}
