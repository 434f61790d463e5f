/*
 * Swaps the chain's method for the public method of the same name on the current target's own
 * class, chosen by the runtime types of the arguments, then continues the chain. Lookups are
 * cached per original method. The whole cache is dropped whenever the target's hashCode differs
 * from the one last seen, so a new target object gets fresh lookups.
 */
package com.framework.service.interceptor.impl;

import android.util.Log;

import com.framework.service.interceptor.Interceptor;
import com.framework.service.utils.TypeHandler;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheMethodInterceptor implements Interceptor {
    Map<Method, Method> cachedMethodMap = new ConcurrentHashMap<Method, Method>();
    int hashCodeForMethodMap = 0;
    TypeHandler typeHandler = new TypeHandler();

    @Override
    public Object intercept(Chain chain) throws Exception {
        Method realMethod = getCachedMethod(chain.method(), chain.parameters(), chain.target());
        chain.setMethod(realMethod);
        return chain.invoke();
    }

    /**
     * Synchronized so the clear, the hash update and the lookup-and-store run as one step for each
     * call.
     */
    synchronized Method getCachedMethod(Method targetMethod, Object[] params, Object target) throws NoSuchMethodException {
        // 目标对象变化时清空缓存
        if (hashCodeForMethodMap != target.hashCode()) {
            synchronized (this) {
                cachedMethodMap.clear();
                hashCodeForMethodMap = target.hashCode();
            }
        }
        Method cachedMethod = cachedMethodMap.get(targetMethod);
        if (cachedMethod == null) {
            cachedMethod = findMethod(target, targetMethod, params);
            cachedMethodMap.put(targetMethod, cachedMethod);
        }
        return cachedMethod;
    }

    /**
     * 在目标类上按参数类型寻找方法, 找不到时尝试带参数类型后缀的方法名
     */
    Method findMethod(Object target, Method targetMethod, Object[] params) throws NoSuchMethodException {
        String methodName = targetMethod.getName();
        Class atargetClass = target.getClass();
        Class[] paramType = typeHandler.paramType(params);
        try {
            Log.d("gamecenter", "try method " + targetMethod + " with type " + Arrays.toString(paramType));
            return atargetClass.getMethod(methodName, paramType);
        } catch (NoSuchMethodException e) {
            Log.w("gamecenter", "findMethod error " + e.getMessage());
            Log.w("gamecenter", "can not found method " + methodName + " with type " + Arrays.toString(paramType) + " from " + atargetClass);
            for (Method m : atargetClass.getMethods()) {
                Log.d("gamecenter", "target method " + m);
            }
            // Fallback naming: arguments (3, "x") give types {int, String} and compose gives "iS",
            // so method foo is retried as foo_iS with the same types; if that also fails, the
            // NoSuchMethodException propagates to the caller.
            methodName += "_" + this.typeHandler.compose(paramType);
            Log.i("gamecenter", "try method name with param type: " + methodName);
            return atargetClass.getMethod(methodName, paramType);
        }
    }
}
