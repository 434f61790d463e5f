package cn.m4399.gamebox.support.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers as a map from name to a single value; adding an existing name replaces its
 * value.
 */
public class Headers {
    private HashMap<String, String> mEntity = new HashMap<>();

    /**
     * Instances built here start with the agent header already set, so every request carries it.
     */
    static Headers create() {
        final Headers headers = new Headers();

        // If the "http.agent" property is unset, the value is stored as an empty string.
        return headers.add("UserAgent", System.getProperty("http.agent"));
    }

    public Headers add(final String name, final String value) {
        Request.add(mEntity, name, value);
        return this;
    }

    public Headers addAll(final Map<String, String> headerMap) {
        Request.addAll(mEntity, headerMap);
        return this;
    }

    HashMap<String, String> map() {
        return mEntity;
    }
}
