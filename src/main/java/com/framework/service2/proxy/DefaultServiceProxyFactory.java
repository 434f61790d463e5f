/*
 * Creates dynamic proxies for service interfaces, each backed by a new ServiceProxy handler that
 * shares this factory's TransmitFetcher. getDefault binds that fetcher to the content provider of
 * the given package, so calls on its proxies reach that package's process.
 */
package com.framework.service2.proxy;

import android.content.Context;

import com.framework.service2.proxy.transmit.TransmitFetcher;
import com.framework.service2.proxy.transmit.provider.TransmitFetcherByProvider;

import java.lang.reflect.Proxy;

public class DefaultServiceProxyFactory implements ServiceProxyFactory {
    private TransmitFetcher transmitFetcher;

    public DefaultServiceProxyFactory(TransmitFetcher transmitFetcher) {
        this.transmitFetcher = transmitFetcher;
    }

    @Override
    public <T> T createProxy(Context context, Class<T> clazz) {
        ServiceProxy serviceProxy = new ServiceProxy(transmitFetcher);
        // Proxy accepts only interfaces in this array, so clazz must be an interface; the context
        // argument is not used here.
        return (T) Proxy.newProxyInstance(DefaultServiceProxyFactory.class.getClassLoader(),
                new Class<?>[]{clazz},
                serviceProxy);
    }

    public static ServiceProxyFactory getDefault(Context context, String packageName) {
        TransmitFetcherByProvider transmitFetcherProvider = new TransmitFetcherByProvider(context, packageName);
        return new DefaultServiceProxyFactory(transmitFetcherProvider);
    }
}
