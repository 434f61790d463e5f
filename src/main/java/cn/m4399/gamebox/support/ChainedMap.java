/*
 * Insertion-ordered map whose put can be chained, with a getter that takes a default value and a
 * formatter that joins the entries.
 */
package cn.m4399.gamebox.support;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Support chained calling like json.
 */
public class ChainedMap<K, V> extends LinkedHashMap<K, V> {

    public ChainedMap<K, V> chain(K key, V value) {
        put(key, value);
        return this;
    }

    public V opt(K key, V defaultV) {
        V value = get(key);
        return value == null ? defaultV : value;
    }

    /**
     * Optional arguments: s[0] is a pair format with two %s, used unless it is empty, and s[1] is
     * the separator; with neither, {a=1, b=2} becomes 'a'='1', 'b'='2'. An empty map gives an
     * empty string.
     */
    public String string(String... s) {
        StringBuilder sb = new StringBuilder();
        String pair = s.length >= 1 && !TextUtils.isEmpty(s[0])
                ? s[0] : "'%s'='%s'";
        String sep = s.length >= 2 ? s[1] : ", ";
        for (Map.Entry<K, V> entry : this.entrySet()) {
            String item = String.format(pair, entry.getKey(), entry.getValue());
            if (sb.length() != 0) {
                sb.append(sep);
                sb.append(item);
            } else {
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
