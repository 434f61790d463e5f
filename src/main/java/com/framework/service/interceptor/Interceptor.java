/*
 * One step of a proxied call. intercept receives a Chain holding the proxy, target, method and
 * arguments, and may change them through the setters before calling invoke.
 */
package com.framework.service.interceptor;

import java.lang.reflect.Method;

/**
 * 代理调用链上的一环
 */
public interface Interceptor {

    Object intercept(Chain chain) throws Exception;

    interface Chain {

        Object proxyStub();

        Object target();

        Method method();

        Object[] parameters();

        Object invoke() throws Exception;

        void setTarget(Object t);

        void setMethod(Method m);

        void setParameters(Object[] o);
    }
}
