/*
 * Builds service proxies with java.lang.reflect.Proxy. Each proxy gets its own ProxyHandler, which
 * owns the interceptor chain and the fetcher, and every call on the returned object goes through
 * that handler.
 */
package com.framework.service.factory.jdkdynamic;

import android.content.Context;

import com.framework.service.factory.ServiceProxyFactory;
import com.framework.service.fetcher.proxy.ProxyFetcher;
import com.framework.service.interceptor.Interceptor;

import java.lang.reflect.Proxy;
import java.util.List;

/***
 * 动态生成代理对象的工厂
 *
 */
@Deprecated
public class DynamicProxyFactory implements ServiceProxyFactory {

    /***
     * 使用默认的拦截器链
     * @param context 可空
     */
    @Override
    public <T> T createProxy(Context context, Class<T> serviceInterface, ProxyFetcher proxyFetcher) {
       // A null custom list means the handler adds only its built-in interceptors.
       return createProxy(context,serviceInterface,proxyFetcher,null);
    }

    @Override
    public <T> T createProxy(Context context, Class<T> serviceInterface, ProxyFetcher proxyFetcher,
        List<Interceptor> customInterceptors) {
        ProxyHandler ph = new ProxyHandler(proxyFetcher,customInterceptors);
        // The proxy implements only serviceInterface and uses its class loader. Proxy throws
        // IllegalArgumentException for a class that is not an interface, and the context is not
        // used here.
        Object newProxyInsance = Proxy.newProxyInstance(serviceInterface.getClassLoader(),
                new Class[] {serviceInterface},ph);
        return (T)newProxyInsance;
    }

    @Override
    public <T> T createProxy(T source) {
        throw new UnsupportedOperationException("TODO");
    }
}
