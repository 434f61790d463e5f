/*
 * Builds the remote service for a MultiProcessFetcher. The binder stub class and the service
 * interface come from the subclass's generic type arguments. A BinderFetcher for the intent is
 * then wrapped in a proxy from the factory, which is DynamicProxyFactory by default.
 */
package com.framework.service.fetcher;

import android.content.Context;
import android.content.Intent;

import com.framework.service.factory.ServiceProxyFactory;
import com.framework.service.factory.jdkdynamic.DynamicProxyFactory;
import com.framework.service.fetcher.proxy.BinderFetcher;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@Deprecated
public abstract class DynamicMultiProcessFetcher<S, T> extends MultiProcessFetcher<T> {

    Intent intent;
    ServiceProxyFactory serviceFactory;
    Class<T> subServiceClass;

    public DynamicMultiProcessFetcher(Intent intent) {
        this.intent  =intent;
    }

    public DynamicMultiProcessFetcher(Intent intent, Class<T> subServiceClass) {
        this.intent = intent;
        this.subServiceClass = subServiceClass;
    }

    public DynamicMultiProcessFetcher(ServiceProxyFactory serviceFactory, Intent intent) {
        this.serviceFactory = serviceFactory;
        this.intent = intent;
    }

    @Override
    public T getRemote(Context context) {
        // Index 0 is the stub class handed to BinderFetcher; index 1 is the proxied interface
        // unless one was passed in.
        Class remoteClass = getGenericClass(0);
        if(subServiceClass == null)
            subServiceClass = getGenericClass(1);
        if (serviceFactory == null) {
            serviceFactory = createServiceFactory();
        }
        // This mutates the shared intent; setting its type to the interface's simple name keeps
        // the bindings for different interfaces apart.
        intent.setType(subServiceClass.getSimpleName());
        BinderFetcher<S> binderFetcher = new BinderFetcher<S>(context, intent, remoteClass);
        return serviceFactory.createProxy(context, subServiceClass, binderFetcher);
    }


    public ServiceProxyFactory createServiceFactory() {
        if(serviceFactory == null){
            serviceFactory = new DynamicProxyFactory();
        }
        return serviceFactory;
    }

    public Class getGenericClass(int n) {
        // For X extends DynamicMultiProcessFetcher<A, B>, index 0 gives A and index 1 gives B. A
        // superclass with no type arguments gives null.
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) genType;
            Type type[] = parameterizedType.getActualTypeArguments();
            return (Class) type[n];
        }
        return null;
    }
}
