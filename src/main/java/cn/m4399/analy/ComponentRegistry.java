/*
 * Creates three empty containers once and exposes them as final fields: providers in a JsonObject,
 * parameters in a StringMapHolder and a concurrent cache.
 */
package cn.m4399.analy;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds providers, parameters and a cache.
 */
public final class ComponentRegistry {

    public final JsonObject providers;
    public final StringMapHolder params;
    public final ConcurrentHashMap cache;

    public ComponentRegistry() {
        providers = new JsonObject();
        params = new StringMapHolder();
        cache = new ConcurrentHashMap();
    }
}
