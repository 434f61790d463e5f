/*
 * Holds a remote call's MethodCall and the ITransmit it goes through; setStub replaces that
 * transmitter.
 */
package com.framework.service2.interceptor;

import com.framework.service2.aidl.ITransmit;
import com.framework.service2.aidl.MethodCall;

/**
 * 调用链: 交给下一个拦截器, 以及调用所走的ITransmit
 */
public interface Chain {

    Object invoke() throws Throwable;

    ITransmit getTransmit();

    void setStub(ITransmit stub);

    MethodCall getMethodCall();
}
