/*
 * Converts values that cross the ITransmit boundary and resolves the methods a MethodCall names.
 * wrapType prepares outgoing values: an interface type marked with a Wrap annotation becomes an
 * ITransmit binder whose transmit reflects each call onto the original object, and an enum becomes
 * its ordinal. unwrapType reverses this, turning such a binder into a dynamic proxy that wraps
 * arguments and forwards calls through transmit, and an int back into its enum constant. Lookups
 * are memoized in static concurrent maps.
 */
package com.framework.service2.utils;

import android.os.IBinder;

import com.framework.service2.Wrap;
import com.framework.service2.aidl.ITransmit;
import com.framework.service2.aidl.MethodCall;
import com.framework.service2.aidl.Result;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypeHandler {
    /**
     * Keyed by the toGenericString signature, which includes the declaring class name.
     */
    private static final Map<String, Method> methodCached = new ConcurrentHashMap<>();
    /**
     * Declared methods per class name, filled lazily by getMethod.
     */
    private static final Map<String, Method[]> declareMethodCached = new ConcurrentHashMap<>();
    /**
     * The parameter maps are filled only by getMethod; the getters below fall back to reflection
     * for methods not resolved there.
     */
    private static final Map<Method, Class<?>[]> methodParameterType = new ConcurrentHashMap<>();
    private static final Map<Method, Annotation[][]> methodParameterAnno = new ConcurrentHashMap<>();
    private static final Map<Method, Annotation[]> methodAnno = new ConcurrentHashMap<>();

    /**
     * 代理方法,转换
     */
    public static void wrapType(Method method, Object[] args) {
        // With no arguments there is nothing to convert; otherwise each slot is replaced in place,
        // so the caller's array changes.
        if (args == null || args.length == 0) {
            return;
        }

        Class<?>[] parameterTypes = getMethodParameterType(method);
        Annotation[][] parameterAnno = getMethodParameterAnno(method);

        for (int i = 0; i < parameterTypes.length; i++) {
            args[i] = wrapType(parameterTypes[i], args[i], parameterAnno[i]);
        }
    }

    public static Object wrapType(Method method, Object arg) {
        Class<?> methodReturnType = method.getReturnType();
        // Method annotations are read only for interface return types, since only interfaces can
        // be wrapped.
        Annotation[] anno = methodReturnType.isInterface() ? getMethodAnno(method) : null;
        return wrapType(methodReturnType, arg, anno);
    }

    public static Object wrapType(Class<?> methodReturnType, Object valueObject, Annotation... anno) {
        if (isWrapInterface(methodReturnType, anno)) {
            // The stub captures valueObject; each incoming MethodCall is resolved against the
            // declared type, its arguments are unwrapped in place and the call is reflected onto
            // that object, with any failure, including one thrown by the target, rethrown as
            // IllegalStateException.
            return new ITransmit.Stub() {
                @Override
                public Result transmit(final MethodCall methodCall) {
                    Method method = getMethod(methodCall, methodReturnType);
                    Object result;
                    try {
                        // Resolves the method again via the class named in the call, which now
                        // hits the signature cache filled on the line above.
                        TypeHandler.unwrapType(getMethod(methodCall), methodCall.args);
                        result = method.invoke(valueObject, methodCall.args);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return new Result(result);
                }
            }.asBinder();
        }

        // enum -> int
        if (methodReturnType.isEnum() && valueObject != null) {
            // For example, the second constant of an enum travels as 1; null passes through
            // unchanged.
            return ((Enum) valueObject).ordinal();
        }

        return valueObject;
    }

    public static void unwrapType(Method method, Object[] args) {
        if (args == null || args.length == 0) {
            return;
        }

        Class<?>[] parameterTypes = getMethodParameterType(method);
        Annotation[][] parameterAnno = getMethodParameterAnno(method);

        for (int i = 0; i < parameterTypes.length; i++) {
            args[i] = unwrapType(parameterTypes[i], args[i], parameterAnno[i]);
        }
    }

    public static Object unwrapType(Method method, Object object) {
        Class<?> methodReturnType = method.getReturnType();
        Annotation[] anno = methodReturnType.isInterface() ? getMethodAnno(method) : null;
        return unwrapType(methodReturnType, object, anno);
    }

    // binder -> interface or int -> enum
    public static Object unwrapType(final Class<?> methodReturnType, Object result, Annotation... anno) {
        if (isWrapInterface(methodReturnType, anno)) {
            // result must be an IBinder here; the proxy implements only methodReturnType and sends
            // each call as a MethodCall carrying the interface name and the generic signature,
            // after wrapping its arguments.
            ITransmit itf = ITransmit.Stub.asInterface((IBinder) result);
            InvocationHandler callback = new InvocationHandler() {

                @Override
                public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                    TypeHandler.wrapType(method, args);
                    MethodCall methodCall = new MethodCall(methodReturnType.getName(), method.toGenericString(), args);
                    Result result = itf.transmit(methodCall);
                    return result.value;
                }
            };

            return Proxy.newProxyInstance(
                    methodReturnType.getClassLoader(),
                    new Class[]{methodReturnType},
                    callback);
        }

        if (methodReturnType.isEnum() && result != null) {
            // The int indexes getEnumConstants, so 1 yields the second constant; both sides must
            // declare the constants in the same order.
            return methodReturnType.getEnumConstants()[(Integer) result];
        }

        return result;
    }

    public static Method getMethod(MethodCall methodCall) {
        try {
            return getMethod(methodCall, Class.forName(methodCall.className));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Searches the declared methods of the class passed as methodReturnType: signature cache
     * first, then the per-class method array, then a linear match on toGenericString; a miss
     * throws RuntimeException listing every declared signature.
     */
    public static Method getMethod(MethodCall methodCall, Class<?> methodReturnType) {
        String signature = methodCall.signature;
        Method method = methodCached.get(signature);
        if (method != null) {
            return method;
        }

        String className = methodCall.className;
        Method[] methods = declareMethodCached.get(className);
        if (methods == null) {
            methods = methodReturnType.getDeclaredMethods();
            declareMethodCached.put(className, methods);
        }

        // 查找
        for (Method m : methods) {
            if (signature.equals(m.toGenericString())) {
                method = m;
                break;
            }
        }

        if (method == null) {
            StringBuilder stringBuilder = new StringBuilder("Can not found ")
                    .append(signature).append(" in ").append(className);
            for (Method m : methods) {
                stringBuilder.append("\n").append(m.toGenericString());
            }
            throw new RuntimeException(stringBuilder.toString());
        }
        methodCached.put(signature, method);

        // client 期望返回类型, server 反射方法参数类型
        methodParameterType.put(method, method.getParameterTypes());
        methodParameterAnno.put(method, method.getParameterAnnotations());
        return method;
    }

    private static boolean isWrapInterface(Class<?> methodReturnType, Annotation[] anno) {
        // Only interface types carrying a Wrap annotation become binders; a null or empty
        // annotation array means no.
        if (!methodReturnType.isInterface() || anno == null || anno.length == 0) {
            return false;
        }

        for (Annotation annotation : anno) {
            if (annotation instanceof Wrap) {
                return true;
            }
        }

        return false;
    }

    private static Class<?>[] getMethodParameterType(Method m) {
        Class<?>[] types = methodParameterType.get(m);
        return types == null ? m.getParameterTypes() : types;
    }

    private static Annotation[] getMethodAnno(Method m) {
        Annotation[] annotations = methodAnno.get(m);
        return annotations == null ? m.getAnnotations() : annotations;
    }

    private static Annotation[][] getMethodParameterAnno(Method m) {
        Annotation[][] annotations = methodParameterAnno.get(m);
        return annotations == null ? m.getParameterAnnotations() : annotations;
    }

}
