/*
 * Turns each method call on a proxy into a MethodCall and runs it through a fixed interceptor
 * chain: type conversion, then retry backed by the TransmitFetcher, then the real call. The
 * interceptor list is built once per handler and reused, while a new DefaultChain is created for
 * every invocation.
 */
package com.framework.service2.proxy;

import com.framework.service2.aidl.MethodCall;
import com.framework.service2.interceptor.DefaultChain;
import com.framework.service2.interceptor.Interceptor;
import com.framework.service2.interceptor.impl.RealCallInterceptor;
import com.framework.service2.interceptor.impl.RetryInterceptor;
import com.framework.service2.interceptor.impl.TypeConvertInterceptor;
import com.framework.service2.proxy.transmit.TransmitFetcher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ServiceProxy implements InvocationHandler {

    ArrayList<Interceptor> list;

    public ServiceProxy(TransmitFetcher transmitFetcher) {
        list = new ArrayList<>(3);
        list.add(new TypeConvertInterceptor());
        list.add(new RetryInterceptor(transmitFetcher));
        list.add(new RealCallInterceptor());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        MethodCall methodCall = new MethodCall(method, args);
        return new DefaultChain(methodCall, list).invoke();
    }
}
