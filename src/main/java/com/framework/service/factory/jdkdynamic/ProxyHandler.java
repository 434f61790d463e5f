/*
 * Turns every method call on a dynamic proxy into a pass through an interceptor chain. The list is
 * built once per handler: caller-supplied interceptors come first, then retry (which holds the
 * fetcher), type conversion, method cache and the real call. Each invocation wraps that shared
 * list in a new DefaultChain.
 */
package com.framework.service.factory.jdkdynamic;

import com.framework.service.fetcher.proxy.ProxyFetcher;
import com.framework.service.interceptor.DefaultChain;
import com.framework.service.interceptor.Interceptor;
import com.framework.service.interceptor.impl.CacheMethodInterceptor;
import com.framework.service.interceptor.impl.RealCallInterceptor;
import com.framework.service.interceptor.impl.RetryInterceptor;
import com.framework.service.interceptor.impl.TypeConvertInterceptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ProxyHandler<T> implements InvocationHandler {

    /**
     * Filled only in the constructor and then read by every invocation on this handler.
     */
    List<Interceptor> interceptors;

    public ProxyHandler(ProxyFetcher<?> proxyFetcher) {
        this(proxyFetcher, null);
    }

    /***
     *
     * @param customInterceptors 自定义插入到拦截器链的顶部，可空
     */
    public ProxyHandler(ProxyFetcher<?> proxyFetcher, List<Interceptor> customInterceptors) {
        interceptors = new ArrayList();
        if (customInterceptors != null) {
            interceptors.addAll(customInterceptors);
        }
        interceptors.add(new RetryInterceptor(proxyFetcher));
        interceptors.add(new TypeConvertInterceptor());
        interceptors.add(new CacheMethodInterceptor());
        interceptors.add(new RealCallInterceptor());

    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A chain is created per call from the proxy, method and arguments, while the interceptor
        // objects themselves are reused across calls.
        DefaultChain chain = new DefaultChain(interceptors, proxy, null, method, args);
        return chain.invoke();
    }
}
