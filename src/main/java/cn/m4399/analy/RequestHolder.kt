/*
 * Bundles a request spec, its expected response class and the callback wrapper.
 */
package cn.m4399.analy

class RequestHolder(
    @JvmField val request: RequestSpec, @JvmField val responseHttpContentClazz: Class<*>,
    callback: ResponseCallbackWrapper
) {
    @JvmField
    val callback: ResponseCallback = callback
}
