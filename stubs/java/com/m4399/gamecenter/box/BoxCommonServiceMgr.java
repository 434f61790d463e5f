/*
 * Stand-in for the game-box app's CommonServiceMgr (package com.m4399.gamecenter), another program:
 * it keeps the services registered with it, lazy ones made on their first use, and hands them out,
 * so calls to a service reach the one registered under its name. The box's own shortcut and
 * play-time service is registered from the start.
 */
package com.m4399.gamecenter.box;

import android.content.Context;

import com.m4399.gamecenter.service.CommonService;
import com.m4399.gamecenter.service.CommonServiceMgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

public class BoxCommonServiceMgr implements CommonServiceMgr {

    private final Map<String, CommonService> services = new ConcurrentHashMap<>();
    private final Map<String, Function0<? extends CommonService>> lazyServices = new ConcurrentHashMap<>();

    public BoxCommonServiceMgr(Context context) {
        services.put(BoxShortcutService.NAME, new BoxShortcutService(context));
    }

    @Override
    public void registerService(String name, CommonService service) {
        services.put(name, service);
    }

    @Override
    public void registerLazyService(String name, Function0<? extends CommonService> creator) {
        lazyServices.put(name, creator);
    }

    @Override
    public synchronized CommonService getService(String name) {
        CommonService service = services.get(name);
        Function0<? extends CommonService> creator = lazyServices.get(name);
        if (service == null && creator != null) {
            service = creator.invoke();
            services.put(name, service);
        }
        return service;
    }
}
