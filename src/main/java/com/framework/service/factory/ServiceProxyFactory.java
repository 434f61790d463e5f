/*
 * Declares factory methods that build an implementation of a service interface from a
 * ProxyFetcher, optionally with extra interceptors, or a new proxy from an existing object.
 */
package com.framework.service.factory;

import android.content.Context;

import com.framework.service.fetcher.proxy.ProxyFetcher;
import com.framework.service.interceptor.Interceptor;

import java.util.List;

@Deprecated
public interface ServiceProxyFactory {

    <T> T createProxy(Context context, Class<T> serviceInterface, ProxyFetcher proxyFetcher);

    <T> T createProxy(Context context, Class<T> serviceInterface, ProxyFetcher proxyFetcher,
                      List<Interceptor> customInterceptors);

    /***
     * create a new proxy for T
     */
    <T> T createProxy(T source);

}
