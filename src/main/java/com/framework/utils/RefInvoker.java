/*
 * Thin wrappers over ReflectHelper that resolve a class by name or act on a given object. The
 * static call and the field reads and writes turn failures into null or no change.
 */
package com.framework.utils;

import hotfix.ReflectHelper;

/**
 * Reflection for the framework, by class name or on an object. A call that fails returns null.
 */
public class RefInvoker {

    public static Object invoke(String className, String methodName, Object... args) {
        try {
            // Class.forName uses this class's loader. A class it cannot see, a missing method or
            // an error raised inside the call all end in the catch and give null.
            return ReflectHelper.invokeStaticMethod(Class.forName(className), methodName, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invoke(Object target, String methodName, Object... args) {
        if (target == null) {
            return null;
        }
        // This call has no try, so whatever ReflectHelper throws reaches the caller; only a null
        // target gives null.
        return ReflectHelper.invokeMethodGeneric(target, methodName, args);
    }

    public static Object getFieldValue(Object target, String fieldName) {
        try {
            return target == null ? null : ReflectHelper.getFieldValue(target, fieldName);
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setFieldValue(Object target, String fieldName, Object value) {
        try {
            if (target != null) {
                ReflectHelper.setFieldValue(target, fieldName, value);
            }
        } catch (Throwable e) {
            // left unchanged
        }
    }
}
