package com.framework.service;

import android.content.Context;

import com.framework.service.fetcher.ServiceFetcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内按名字注册和获取服务, 每个名字只创建一次
 */
public class ServiceRegistry {

    private static final Map<String, ServiceFetcher<?>> SERVICE_FETCHERS = new ConcurrentHashMap<>();

    private static final Map<String, Object> SERVICE = new ConcurrentHashMap<>();

    public static void register(String name, ServiceFetcher<?> serviceFetcher) {
        SERVICE_FETCHERS.put(name, serviceFetcher);
        SERVICE.remove(name);
    }

    public static Object get(Context context, String name) {
        Object service = SERVICE.get(name);
        if (service != null) {
            return service;
        }
        ServiceFetcher<?> fetcher = SERVICE_FETCHERS.get(name);
        if (fetcher == null) {
            throw new IllegalArgumentException("Can not found service with name:" + name);
        }
        service = fetcher.getService(context);
        if (service != null) {
            SERVICE.put(name, service);
        }
        return service;
    }
}
