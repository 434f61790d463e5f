/*
 * Maps Java types onto what a reflective or AIDL call needs. paramType turns argument objects into
 * the class array used for method lookup. compose and typeName build the short type code that
 * CacheMethodInterceptor appends to method names. convertParam, with isAidlSupport, decides which
 * arguments must be wrapped in Data. The three maps are filled once in the constructor and only
 * read afterwards.
 */
package com.framework.service.utils;

import android.os.Parcelable;

import com.framework.service.aidl.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypeHandler {

    /**
     * One letter per type; a primitive and its wrapper share a letter, so int and Integer both
     * give "i".
     */
    private final HashMap<Class, String> typeNameMap = new HashMap<>();
    /**
     * Checked with isAssignableFrom, so any List, Map or Parcelable implementation matches;
     * HashMap iteration order is unspecified, so a class fitting two entries gets whichever entry
     * comes first.
     */
    private final HashMap<Class, String> subTypeNameMap;
    private final HashMap<Class, Class> wrapperPrimitiveMap;

    public TypeHandler() {
        //自动对于数据通过统一不同的名字进行命名
        typeNameMap.put(boolean.class, "z");
        typeNameMap.put(Boolean.class, "z");
        typeNameMap.put(byte.class, "b");
        typeNameMap.put(Byte.class, "b");
        typeNameMap.put(short.class, "s");
        typeNameMap.put(Short.class, "s");
        typeNameMap.put(char.class, "c");
        typeNameMap.put(Character.class, "c");
        typeNameMap.put(int.class, "i");
        typeNameMap.put(Integer.class, "i");
        typeNameMap.put(float.class, "f");
        typeNameMap.put(Float.class, "f");
        typeNameMap.put(long.class, "l");
        typeNameMap.put(Long.class, "l");
        typeNameMap.put(double.class, "d");
        typeNameMap.put(Double.class, "d");
        typeNameMap.put(String.class, "S");


        subTypeNameMap = new HashMap<>();
        subTypeNameMap.put(List.class, "L");
        subTypeNameMap.put(Map.class, "M");
        subTypeNameMap.put(Parcelable.class, "P");


        //包装类型到基础类型及接口类型的映射
        wrapperPrimitiveMap = new HashMap<>();
        wrapperPrimitiveMap.put(Boolean.class, boolean.class);
        wrapperPrimitiveMap.put(Byte.class, byte.class);
        wrapperPrimitiveMap.put(Character.class, char.class);
        wrapperPrimitiveMap.put(Short.class, short.class);
        wrapperPrimitiveMap.put(Integer.class, int.class);
        wrapperPrimitiveMap.put(Float.class, float.class);
        wrapperPrimitiveMap.put(Long.class, long.class);
        wrapperPrimitiveMap.put(Double.class, double.class);
        wrapperPrimitiveMap.put(HashMap.class, Map.class);
        wrapperPrimitiveMap.put(ArrayList.class, List.class);
    }

    /**
     * Null in gives null out, and a null element throws NullPointerException. Example: (5, "a",
     * new ArrayList()) gives {int, String, List}, so getMethod finds methods declared with
     * primitive or interface types; other classes such as LinkedList stay as they are.
     */
    public Class[] paramType(Object[] params) {
        if (params == null) {
            return null;
        }
        Class[] paramType = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            paramType[i] = params[i].getClass();
            Class aClass = wrapperPrimitiveMap.get(paramType[i]);
            if (aClass != null) {
                paramType[i] = aClass;
            }
        }
        return paramType;
    }


    /**
     * params needs at least as many entries as paramType; with no parameter types the original
     * array is returned as it is. Example: for declared types (int, Integer) the int argument
     * passes through, but the Integer one is wrapped in Data because Integer is not primitive.
     */
    public Object[] convertParam(Class[] paramType, Object[] params) {
        if (paramType == null || paramType.length == 0) {
            return params;
        }
        Object[] results = new Object[params.length];
        for (int i = 0; i < paramType.length; i++) {
            if (isAidlSupport(paramType[i])) {
                results[i] = params[i];
            } else {
                results[i] = new Data(params[i]);
            }
        }
        return results;
    }

    public String compose(Class[] paramType) {
        StringBuilder sb = new StringBuilder();
        for (Class clazz : paramType) {
            String s = typeName(clazz);
            sb.append(s);
        }
        return sb.toString();
    }

    public String typeName(Class clazz) {
        String s = typeNameMap.get(clazz);
        if (s != null) {
            return s;
        }
        Iterator<Map.Entry<Class, String>> iterator = subTypeNameMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Class, String> next = iterator.next();
            if (next.getKey().isAssignableFrom(clazz)) {
                return next.getValue();
            }
        }
        // Only arrays of primitives get "A": int[] gives "A", while String[] and any other
        // unmapped class give "u".
        Class componentType = clazz.getComponentType();
        if (componentType != null && componentType.isPrimitive()) {
            return "A";
        }
        return "u";
    }

    public boolean isAidlSupport(Class aClass) {
        if (aClass.isPrimitive()) {
            return true;
        }
        Class[] sp = new Class[]{List.class, Map.class, String.class, Parcelable.class};
        for (Class c : sp) {
            if (c.isAssignableFrom(aClass)) {
                return true;
            }
        }
        Class componentType = aClass.getComponentType();
        if (componentType != null && componentType.isPrimitive()) {
            return true;
        }

        //不是基础类型的对象
        return false;
    }
}
