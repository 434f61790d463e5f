package cn.m4399.analy;

/**
 * Marks the error side of a QueuedHttpRequest; ResponseDelivery logs errors only when one is set.
 */
public interface ErrorListener {
}
