/*
 * Ends the chain by invoking the method on the target reflectively; it never calls invoke.
 */
package com.framework.service.interceptor.impl;

import com.framework.service.interceptor.Interceptor;

/**
 * 真实地方法调用的拦截器
 */
public class RealCallInterceptor implements Interceptor {


    public Object intercept(Chain chain) throws Exception {
        return chain.method().invoke(chain.target(), chain.parameters());
    }
}
