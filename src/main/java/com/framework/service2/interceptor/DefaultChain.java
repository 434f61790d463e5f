/*
 * Runs a list of interceptors in order for one MethodCall. Each invoke calls the interceptor at
 * index with a new chain one step further on. The stub is static, so a stub set through any chain
 * is seen by every chain.
 */
package com.framework.service2.interceptor;

import com.framework.service2.aidl.ITransmit;
import com.framework.service2.aidl.MethodCall;

import java.util.List;

public class DefaultChain implements Chain {

    static volatile ITransmit stub;
    int index = 0;
    List<Interceptor> interceptors;
    MethodCall call;

    public DefaultChain(MethodCall call, List<Interceptor> interceptors) {
        this.interceptors = interceptors;
        this.call = call;
    }

    DefaultChain(MethodCall call, List<Interceptor> interceptors, int index) {
        this(call, interceptors);
        this.index = index;
    }

    @Override
    public Object invoke() throws Throwable {
        // The current chain is not advanced. For example, at index 0 the first interceptor gets a
        // chain at 1. Calling invoke when index equals the list size fails in List.get.
        return interceptors.get(index).intercept(new DefaultChain(call, interceptors, index + 1));
    }

    @Override
    public ITransmit getTransmit() {
        return stub;
    }

    @Override
    public void setStub(ITransmit stub) {
        DefaultChain.stub = stub;
    }

    @Override
    public MethodCall getMethodCall() {
        return call;
    }

}
