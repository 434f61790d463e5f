/*
 * Carries one reflective call through an ordered list of interceptors. Each invoke hands the
 * interceptor at index a fresh chain with index one higher, built from this chain's current
 * target, method and parameters. Changes an interceptor makes through the setters before calling
 * invoke therefore reach every later interceptor but no earlier chain object. The last interceptor
 * in the list has to return without calling invoke, or the list lookup goes out of range.
 */
package com.framework.service.interceptor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * 对调用链工作状态的描述.
 */
public class DefaultChain implements Interceptor.Chain {

    /**
     * Position of the interceptor that invoke runs next; it is zero for a chain built by the
     * five-argument constructor.
     */
    int index = 0;
    List<Interceptor> interceptors;
    Object proxyStub;
    Object target;
    Method method;
    Object[] parameters;


    public DefaultChain(List<Interceptor> interceptors, Object proxyStub, Object target, Method method, Object[] parameters) {
        this.interceptors = interceptors;
        this.proxyStub = proxyStub;
        this.target = target;
        this.method = method;
        this.parameters = parameters;
    }

    public DefaultChain(List<Interceptor> interceptors, Object proxyStub, Object target, Method method, Object[] parameters, int index) {
        this(interceptors, proxyStub, target, method, parameters);
        this.index = index;
    }

    @Override
    public Object proxyStub() {
        return proxyStub;
    }

    @Override
    public Object target() {
        return target;
    }

    @Override
    public Method method() {
        return method;
    }

    @Override
    public Object[] parameters() {
        return parameters;
    }

    @Override
    public Object invoke() throws Exception {
        return interceptors.get(index).intercept(new DefaultChain(interceptors, proxyStub, target, method, parameters, index + 1));
    }

    @Override
    public void setTarget(Object t) {
        this.target = t;
    }

    @Override
    public void setMethod(Method m) {
        this.method = m;
    }

    @Override
    public void setParameters(Object[] o) {
        this.parameters = o;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultChain that = (DefaultChain) o;

        // Equality and hashCode use only target, method and parameters, never index or the list;
        // target and method must be non-null here.
        if (!target.equals(that.target)) return false;
        if (!method.equals(that.method)) return false;
        return Arrays.equals(parameters, that.parameters);

    }

    @Override
    public int hashCode() {
        int result = target.hashCode();
        result = 31 * result + method.hashCode();
        result = 31 * result + Arrays.hashCode(parameters);
        return result;
    }
}
