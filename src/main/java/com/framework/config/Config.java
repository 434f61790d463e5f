/*
 * Static facade that looks up the ConfigAdapter registered as "config" in ServiceRegistry on each
 * call and forwards the call to it. The static initializer registers a fetcher that returns the
 * BaseConfig singleton. Java runs that initializer before any static method of this class, so the
 * registration comes before every lookup made here.
 */
package com.framework.config;

import android.content.Context;

import com.framework.service.ServiceRegistry;
import com.framework.service.fetcher.ServiceFetcher;
import com.framework.utils.AH;

public class Config {
    static {
        ServiceRegistry.register("config", new ServiceFetcher<ConfigAdapter>() {
            @Override
            public ConfigAdapter getService(Context context) {
                return BaseConfig.getInstance(context);
            }
        });
    }

    public static void setValue(ISysConfigKey key, Object value) {
        ((ConfigAdapter) ServiceRegistry.get(AH.getApplication(), "config")).setValue(key, value);

    }

    public static void setValueImmediate(ISysConfigKey key, Object value) {
        ((ConfigAdapter) ServiceRegistry.get(AH.getApplication(), "config")).setValueImmediate(key, value);
    }

    public static <T> T getValue(ISysConfigKey key) {

     // Unchecked cast: T is whatever the caller assigns to, and a mismatch with the stored type
     // shows up as a ClassCastException at the call site.
     return (T)((ConfigAdapter) ServiceRegistry.get(AH.getApplication(), "config")).getValue(key);
    }

    @Deprecated//请使用上面的
    public static void setValue(ConfigValueType type, String key, Object value) {
        ((ConfigAdapter) ServiceRegistry.get(AH.getApplication(), "config")).setValue(type, key, value);
    }

    public static <T> T getValue(ConfigValueType type, String key, Object defaultValue) {
        return (T)((ConfigAdapter) ServiceRegistry.get(AH.getApplication(), "config")).getValue(type, key, defaultValue);
    }
}
