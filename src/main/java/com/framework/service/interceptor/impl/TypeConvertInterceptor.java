/*
 * Prepares arguments for an AIDL call: each argument whose declared parameter type AIDL cannot
 * carry is wrapped in Data before the chain continues, and a Data result is unwrapped with get()
 * on the way back.
 */
package com.framework.service.interceptor.impl;

import com.framework.service.aidl.Data;
import com.framework.service.interceptor.Interceptor;
import com.framework.service.utils.TypeHandler;

import java.lang.reflect.Method;

/**
 * aidl 不支持的参数类型， 需要在这里进行转换下
 */
public class TypeConvertInterceptor implements Interceptor {

    TypeHandler typeHandler = new TypeHandler();

    @Override
    public Object intercept(Chain chain) throws Exception {
        Method targetMethod = chain.method();
        Class[] paramType = targetMethod.getParameterTypes();
        Object[] params = chain.parameters();
        chain.setParameters(typeHandler.convertParam(paramType, params));
        Object r = chain.invoke();
        if (r instanceof Data) {
            r = ((Data) r).get();
        }
        return r;
    }
}
