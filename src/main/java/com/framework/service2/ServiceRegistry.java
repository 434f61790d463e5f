/*
 * Resolves a service by class name and caches the result. In the process whose name, as AppUtils
 * reports it, equals mainPackageName, the registered ServiceFetcher builds the instance. In any
 * other process a proxy from the ServiceProxyFactory is returned and the keep-alive check is
 * started. In the main process, register must run before the first get, and it drops any cached
 * instance so the next get rebuilds it.
 */
package com.framework.service2;

import android.content.Context;

import com.framework.service2.keepalive.KeepAlive;
import com.framework.service2.keepalive.KeepAliveService;
import com.framework.service2.proxy.DefaultServiceProxyFactory;
import com.framework.service2.proxy.ServiceProxyFactory;
import com.framework.utils.AppUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程之间服务的提供和调用.
 */
public class ServiceRegistry {

    static ServiceProxyFactory serviceProxyFactory;

    private static Map<String, ServiceFetcher<?>> SERVICE_FETCHERS = new ConcurrentHashMap<>();

    private static Map<String, Object> SERVICE = new ConcurrentHashMap<>();

    /**
     * Compared with the current process name to choose between local and proxied services.
     */
    public static String mainPackageName = "com.m4399.gamecenter";
    static {
        //注册保活
        ServiceRegistry.register(KeepAliveService.class, new ServiceFetcher<KeepAliveService>() {

            private final KeepAliveService pas = new KeepAliveService() {
                @Override
                public void keepAlive() {
                    // do nothing
                }
            };

            @Override
            public KeepAliveService getService(Context context) {
                return pas;
            }
        });
    }


    /**
     * 增对主进程中的类 获取远程服务
     */
    @SuppressWarnings("unused")
    public static <T> T get(Context context, Class<T> innerClass) {
        return get(context, innerClass.getName(), innerClass);
    }

    /**
     * 获取服务的唯一接口， 所有的服务都通过这里来获取
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String name) {
        // A Class.forName failure becomes a RuntimeException, so callers need no checked handling.
        try {
            //noinspection unchecked
            return get(context, name, (Class<T>) Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    //获取 raw service
    @SuppressWarnings("unchecked")
    private static <T> T get(Context context, String name, Class<T> innerClass) {

        T service = (T) SERVICE.get(name);
        if (service != null) {
            return service;
        }
        // Taken only if the public field was set to null; the app's package name then serves as
        // the main process name.
        if (mainPackageName == null) {
            mainPackageName = context.getPackageName();
        }
        if (!mainPackageName.equals(AppUtils.getCurProcessName(context))) { //step-1 当前进程的名字是否是主进程的
            //step-2+1 远程调用服务

            if (serviceProxyFactory == null) {
                // Created on the first remote lookup and reused for every later proxy.
                serviceProxyFactory = DefaultServiceProxyFactory.getDefault(context, mainPackageName);
            }
            service = serviceProxyFactory.createProxy(context, innerClass);

            KeepAlive.startCheck(context);
        } else {
            //step-2+2 本地调用服务
            ServiceFetcher<?> fetcher = SERVICE_FETCHERS.get(name);
            if (fetcher == null) {
                throw new IllegalArgumentException("Can not found service with name:" + name + ". Registered service: " + SERVICE_FETCHERS.toString());
            }
            service = (T) fetcher.getService(context);
        }
        // Both branches cache under name, so later calls return the same object without touching
        // the fetcher or factory.
        SERVICE.put(name, service);
        return service;
    }

    public static <T> void register(Class<T> name, ServiceFetcher<T> serviceFetcher) {
        SERVICE_FETCHERS.put(name.getName(), serviceFetcher);
        SERVICE.remove(name.getName());
    }

    public static void enableKeepAlive() {
        KeepAlive.enable = true;
    }
}
