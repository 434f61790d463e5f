package cn.m4399.analy;

import android.content.Context;

import cn.m4399.analy.api.MobileAnalytics;

/**
 * Initialize method set for configuring analytics config.
 */
public interface AnalyticsInitializer {

    void initContext(Context application);

    /**
     * Options arrive as the same Initializer type that ConfigValidator.validate checks.
     */
    void initWithOptions(MobileAnalytics.Initializer initializer);
}
