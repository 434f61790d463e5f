/*
 * Implements AnalyticsInitializer around a RemoteConfigManager built in the constructor and kept
 * in a final field; both initialization methods throw before reading their argument or that field.
 */
package cn.m4399.analy;

import android.content.Context;

import cn.m4399.analy.api.MobileAnalytics;

public final class ContextInitializer implements AnalyticsInitializer {

    public final RemoteConfigManager config;

    public ContextInitializer() {
        config = new RemoteConfigManager();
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
