/*
 * Contract for producing a typed proxy that implements the given service interface.
 */
package com.framework.service2.proxy;

import android.content.Context;

public interface ServiceProxyFactory {

    <T>T createProxy(Context context, Class<T> clazz);

}
