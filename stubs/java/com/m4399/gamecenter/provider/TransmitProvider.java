/*
 * Stand-in for the game-box app (package com.m4399.gamecenter), another program: its TransmitProvider,
 * through which other processes reach the services the box serves. It is the project's own
 * TransmitProvider; when the box's process starts, it registers the box's CommonServiceMgr there.
 */
package com.m4399.gamecenter.provider;

import android.content.Context;

import com.framework.service2.ServiceFetcher;
import com.framework.service2.ServiceRegistry;
import com.m4399.gamecenter.box.BoxCommonServiceMgr;
import com.m4399.gamecenter.service.CommonServiceMgr;

public class TransmitProvider extends com.framework.service2.proxy.transmit.provider.TransmitProvider {

    @Override
    public boolean onCreate() {
        final CommonServiceMgr manager = new BoxCommonServiceMgr(getContext());
        ServiceRegistry.register(CommonServiceMgr.class, new ServiceFetcher<CommonServiceMgr>() {
            @Override
            public CommonServiceMgr getService(Context context) {
                return manager;
            }
        });
        return true;
    }
}
