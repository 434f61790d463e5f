/*
 * Implements AnalyticsInitializer around a SidManager created in the constructor and kept in a
 * final field; neither initialization method reads its argument or the store before throwing.
 */
package cn.m4399.analy;

import android.content.Context;

import cn.m4399.analy.api.MobileAnalytics;

public final class ModuleInitializer implements AnalyticsInitializer {

    public final SidManager store;

    public ModuleInitializer() {
        store = new SidManager();
    }

    @Override
    public void initWithOptions(MobileAnalytics.Initializer options) {
        // Always fails with a NullPointerException.
        throw null;
    }

    @Override
    public void initContext(Context context) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
