/*
 * Analytics initializer that creates its own AbTestController and exposes it through the public
 * final helper field.
 */
package cn.m4399.analy;

import android.content.Context;

import cn.m4399.analy.api.MobileAnalytics;

public final class MobileAnalyticsImpl implements AnalyticsInitializer {

    public final AbTestController helper = new AbTestController();

    @Override
    public final void initWithOptions (MobileAnalytics.Initializer options) {
        throw null;
    }

    @Override
    public final void initContext (Context ctx) {
        throw null;
    }
}
