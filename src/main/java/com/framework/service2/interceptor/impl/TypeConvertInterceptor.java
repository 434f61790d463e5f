/*
 * Wraps @Wrap-annotated arguments before passing the call on. It then turns the returned Result
 * into either a thrown RemoteException or an unwrapped return value.
 */
package com.framework.service2.interceptor.impl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.framework.service2.aidl.MethodCall;
import com.framework.service2.aidl.Result;
import com.framework.service2.interceptor.Chain;
import com.framework.service2.interceptor.Interceptor;
import com.framework.service2.utils.TypeHandler;

/**
 *  类型转换拦截器, 对远程接口方法参数和返回值, 进行序列化与反序列化
 */
public class TypeConvertInterceptor implements Interceptor {
    @Override
    public Object intercept(Chain chain) throws Throwable {
        MethodCall methodCall = chain.getMethodCall();
        // 需要对使用了@Wrap的参数和返回值进行特殊处理
        TypeHandler.wrapType(methodCall.method, methodCall.args);
        // args are changed in place before invoke, so later interceptors see the wrapped values.
        // The next step must return a Result, or the cast throws.
        Result result = (Result) chain.invoke();
        // 被调用方抛出异常时, 以RemoteException抛出
        if (!TextUtils.isEmpty(result.errorStack)) {
            // The remote error text becomes the message, so callers get a RemoteException rather
            // than the remote exception's own type.
            throw new RemoteException(result.errorStack);
        }
        // 返回值反序列化
        result.value = TypeHandler.unwrapType(methodCall.method, result.value);
        return result.value;
    }
}
