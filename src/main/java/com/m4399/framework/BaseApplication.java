package com.m4399.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.framework.swapper.IApplicationSwapper;
import com.framework.swapper.interfaces.IHttpUserAgent;
import com.framework.swapper.interfaces.IServerHostManager;
import com.framework.swapper.interfaces.IStartupConfig;
import com.framework.swapper.interfaces.IStatEvent;
import com.framework.swapper.interfaces.IStorage;
import com.framework.swapper.interfaces.impl.HttpUserAgentAdapter;
import com.framework.swapper.interfaces.impl.ServerHostManagerAdapter;
import com.framework.swapper.interfaces.impl.StartupConfigAdapter;
import com.framework.swapper.interfaces.impl.StatEventAdapter;
import com.framework.utils.AH;
import com.framework.utils.ActivityLifecycleCallbacksAdapter;
import com.framework.utils.CA;

/**
 * The framework's Application: it sets the application and current-activity handles and answers
 * the swapper's getters with the framework defaults, which the app overrides.
 */
public class BaseApplication extends Application implements IApplicationSwapper {
    private static BaseApplication sApplication;

    private final IStartupConfig startupConfig = new StartupConfigAdapter();
    private final IServerHostManager serverHostManager = new ServerHostManagerAdapter();
    private final IHttpUserAgent httpAgent = new HttpUserAgentAdapter();
    private final IStatEvent statEvent = new StatEventAdapter();
    private final IStorage storage = new IStorage() {
        @Override
        public String getRootPath() {
            return BaseApplication.this.getRootPath();
        }
    };
    private int startedActivities;

    public static BaseApplication getApplication() {
        return sApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApplication = this;
        AH.setApplication(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        AH.setApplication(this);
        CA.registerCallback(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }
        });
    }

    public Activity getCurActivity() {
        return CA.getActivity();
    }

    /**
     * True while an activity of the app is started and not stopped.
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public IStartupConfig getStartupConfig() {
        return startupConfig;
    }

    @Override
    public String getRootPath() {
        return "app";
    }

    @Override
    public IServerHostManager getServerHostManager() {
        return serverHostManager;
    }

    @Override
    public IHttpUserAgent getHttpAgent() {
        return httpAgent;
    }

    @Override
    public IStatEvent getStatEvent() {
        return statEvent;
    }

    /**
     * The storage root is this application's getRootPath().
     */
    @Override
    public IStorage getStorage() {
        return storage;
    }
}
