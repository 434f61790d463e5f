package com.framework.service;

import android.content.Context;

import com.framework.service.fetcher.ServiceFetcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of named local services: each name's fetcher builds one instance on the first get.
 */
public class ServiceRegistry {
    private static final Map<String, ServiceFetcher<?>> fetchers = new ConcurrentHashMap<>();
    private static final Map<String, Object> services = new ConcurrentHashMap<>();

    public static void register(String name, ServiceFetcher<?> fetcher) {
        fetchers.put(name, fetcher);
        services.remove(name);
    }

    /**
     * Null when the name is not registered or its fetcher gives nothing.
     */
    public static Object get(Context context, String name) {
        Object service = services.get(name);
        if (service == null) {
            ServiceFetcher<?> fetcher = fetchers.get(name);
            service = fetcher == null ? null : fetcher.getService(context);
            if (service != null) {
                services.put(name, service);
            }
        }
        return service;
    }
}
