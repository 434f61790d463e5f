/*
 * JSONObject whose keys keep insertion order, done by swapping the private nameValuePairs map for
 * a LinkedHashMap through reflection. If the field is missing or inaccessible, the stack trace is
 * printed and the default map stays, so ordering then depends on that map. SCHEMA_VERSION is fixed
 * at 0.
 */
package cn.m4399.analy;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class SafeJsonObject extends JSONObject {
    public static final int SCHEMA_VERSION;

    static {
        SCHEMA_VERSION = 0;
    }

    public SafeJsonObject() {
        // Swap the backing map for a LinkedHashMap so keys keep insertion order
        try {
            Field declaredField = JSONObject.class.getDeclaredField("nameValuePairs");
            declaredField.setAccessible(true);
            if (!(declaredField.get(this) instanceof LinkedHashMap)) {
                declaredField.set(this, new LinkedHashMap());
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
