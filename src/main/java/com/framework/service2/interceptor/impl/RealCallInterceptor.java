/*
 * Hands the chain's MethodCall to the chain's ITransmit and returns what transmit gives, without
 * calling chain.invoke.
 */
package com.framework.service2.interceptor.impl;

import com.framework.service2.interceptor.Chain;
import com.framework.service2.interceptor.Interceptor;

/**
 * 真实的远程调用: 通过ITransmit把方法调用交给对端, 返回Result
 */
public class RealCallInterceptor implements Interceptor {

    @Override
    public Object intercept(Chain chain) throws Throwable {
        return chain.getTransmit().transmit(chain.getMethodCall());
    }
}
