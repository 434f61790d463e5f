/*
 * Bundles the app's start-up config, root path, server hosts, HTTP user agent, stat sink and
 * storage. The impl package holds a default class for each of the five interface types.
 */
package com.framework.swapper;

import com.framework.swapper.interfaces.IHttpUserAgent;
import com.framework.swapper.interfaces.IServerHostManager;
import com.framework.swapper.interfaces.IStartupConfig;
import com.framework.swapper.interfaces.IStatEvent;
import com.framework.swapper.interfaces.IStorage;

/**
 * The app's policy objects that the framework reads through ApplicationSwapper.
 */
public interface IApplicationSwapper {
    IStartupConfig getStartupConfig();

    String getRootPath();

    IServerHostManager getServerHostManager();

    IHttpUserAgent getHttpAgent();

    IStatEvent getStatEvent();

    IStorage getStorage();
}
