/*
 * Wraps one final HashMap from String keys to PropertyBinding values, created empty.
 */
package cn.m4399.analy;

import java.util.HashMap;

/**
 * Holds a {@link HashMap}.
 */
public final class StringMapHolder {

    public final HashMap<String, PropertyBinding> map;

    public StringMapHolder() {
        map = new HashMap<>();
    }
}
