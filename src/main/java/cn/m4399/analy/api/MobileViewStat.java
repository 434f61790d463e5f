package cn.m4399.analy.api;

import cn.m4399.analy.ViewTimer;
import cn.m4399.analy.Phase;

/**
 * Compute the user's residence time and duration in a View (element)
 * A MobileViewStat is designed for Analytics.
 */
public final class MobileViewStat extends ViewTimer {

    private final String mViewName;

    /**
     * Create an instance.
     *
     * @param viewName A view name. For an Activity or a Fragment view, for example, ActivityClass.ViewID
     */
    public MobileViewStat(final String viewName) {
        // Kept as given. A null name is stored as null.
        mViewName = viewName;
    }

    /**
     * Creates a MobileViewStat for the given view name.
     */
    public static MobileViewStat maker(final String viewName) {
        // A new instance on every call, so start and end must be called on the same object.
        return new MobileViewStat(viewName);
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public synchronized void end() {
        super.end();
    }


    @Override
    public void eventProperty(Phase phase, MobileEvent event) {
        event.property("$view_name", mViewName);
    }
}
