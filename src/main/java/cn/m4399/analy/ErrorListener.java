package cn.m4399.analy;

/**
 * Marks the error side of an HttpRequest2; ResponseDelivery logs errors only when one is set.
 */
public interface ErrorListener {
}
