/*
 * Process-wide registry mapping integer host types to BaseHost instances; it answers URL lookups
 * and failover requests. The getHost overloads apply the configured environment and an optional
 * https-to-http downgrade only when the release mode is 2. Otherwise a host keeps the env it last
 * had, "online" by default. tryChangeHost, isHostChange and isStandbyHost walk the map values in
 * HashMap order and act on the first host whose prefix matches the URL.
 */
package com.m4399.gamecenter.shell.app;

import com.framework.config.Config;
import com.framework.config.SysConfigKey;
import com.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.BaseApplication;

import java.util.HashMap;

public class ServerHostManager implements IServerHostManager {
    private static ServerHostManager mInstance;
    private HashMap<Integer, BaseHost> allHost = new HashMap<Integer, BaseHost>();

    private ServerHostManager() {

        BaseHost staticHost = new BaseHost(1)
                .putHost("t2", "https://staging.example/redirect/assets.example/t2")
                .putHost("test", "https://staging.example/redirect/assets.example/test")
                .putHost("ot", "https://staging.example/redirect/assets.example/ot")
                .putHost("online", "https://static.primary.example")
                .putStandByHost("online", "https://static.backup.example");
        allHost.put(1, staticHost);

        BaseHost mainHost = new BaseHost(2)
                .putHost("t2", "https://staging.example")
                .putHost("test", "https://staging.example")
                .putHost("ot", "https://staging.example")
                .putHost("online", "https://main.primary.example")
                .putStandByHost("online", "https://main.backup.example");
        allHost.put(2, mainHost);

        // Type 5 uses the main host as its parent. Only its online env has its own URLs, so in
        // other envs getHost returns the parent's staging URL. Switching type 5 also switches the
        // parent.
        BaseHost serviceHost = new BaseHost(5, mainHost)
                .putHost("online", "https://service.primary.example")
                .putStandByHost("online", "https://service.backup.example");
        allHost.put(5, serviceHost);

        BaseHost accountHost = new BaseHost(6)
                .putHost("t2", "https://staging.example/redirect/acct/users/test")
                .putHost("test", "https://staging.example/redirect/acctusers/test")
                .putHost("ot", "https://staging.example/redirect/acctusers/ot")
                .putHost("online", "https://account.primary.example")
                .putStandByHost("online", "https://account.backup.example");
        allHost.put(6, accountHost);
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls construct
     * it only once.
     */
    public static ServerHostManager getInstance() {
        synchronized (ServerHostManager.class) {
            if (mInstance == null) {
                mInstance = new ServerHostManager();
            }
            return mInstance;
        }
    }

    @Override
    public void resetApiServerHost() {
        for (Host host : allHost.values()) {
            host.reset();
        }
    }

    @Override
    public String getHost(int hostType) {
        Host host = allHost.get(hostType);
        if (host == null) {
            // An unknown type throws rather than returning an empty string.
            throw new RuntimeException("can't found host with type:" + hostType);
        }
        if (BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2) {
            host.setUpEnv(Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
            boolean httpsToggle = Config.getValue(SysConfigKey.SETTING_HTTPS_TOGGLE);
            if (httpsToggle) {
                return host.getHost().replace("https://", "http://");
            }
        }
        return host.getHost();
    }

    @Override
    public String getHost(int hostType, boolean standybyHost) {
        Host host = allHost.get(hostType);
        if (host == null) {
            throw new RuntimeException("can't found host with type:" + hostType);
        }
        if (BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2) {
            boolean isPreviewMode = Config.getValue(SysConfigKey.IS_PREVIEW_MODE);
            // In preview mode, requests for type 1 are answered by the type 2 host instead.
            if (isPreviewMode && hostType == 1) {
                Host mapiHost = allHost.get(2);
                if (mapiHost != null) {
                    host = mapiHost;
                }
            }
            host.setUpEnv(Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
            // Unlike the one-argument overload, this sets the standby flag on the shared host, so
            // later getHost calls for that type see it too. Outside release mode 2 the flag is
            // left unchanged.
            host.setStandbyHost(standybyHost);
            boolean httpsToggle = Config.getValue(SysConfigKey.SETTING_HTTPS_TOGGLE);
            if (httpsToggle) {
                return host.getHost().replace("https://", "http://");
            }
        }
        return host.getHost();
    }

    /**
     * 如果指定的URL匹配成功某一类型的Host,且此类型的host可以切主备切换，
     * 则返回新的url,否则返回空字符串
     */
    @Override
    public String tryChangeHost(String url) {
        for (Host host : allHost.values()) {
            if (host.isMatch(url)) {
                String oldHost = host.getHost();
                //当前host是否可以主备切换
                if (host.changeHost()) {
                    return url.replace(oldHost, host.getHost());
                }
            }
        }
        // An empty string means no matching host could switch.
        return "";
    }

    /**
     * url是否host已经被修改
     */
    @Override
    public boolean isHostChange(String url) {
        for (Host host : allHost.values()) {
            if (host.isMatch(url)) {
                //根据当前默认Host生成的URL和原URL不一致，表示环境Host被修改
                if (!url.startsWith(host.getHost())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定的URL所匹配的Host当前是否为备用主机
     */
    @Override
    public boolean isStandbyHost(String url) {
        for (Host host : allHost.values()) {
            if (host.isMatch(url)) {
                // Only the first matching host's flag is reported.
                return host.isStandbyHost();
            }
        }
        return false;
    }
}
