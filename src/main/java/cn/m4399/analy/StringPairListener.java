/*
 * Callback interface that receives one key string and one value string per call.
 */
package cn.m4399.analy;

/**
 * <p/>
 * 接收一对字符串的回调
 */
public interface StringPairListener {

    void onKeyValue(final String key, String value);
}
