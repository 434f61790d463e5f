/*
 * Holds one method invocation so it can be sent through ITransmit and rebuilt on the other side.
 * It records the declaring class name, the method's generic signature string and the arguments.
 * Only className, signature and args go into the parcel, in that order. The Method reference stays
 * local, so a MethodCall read from a Parcel has a null method.
 */
package com.framework.service2.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;

/**
 * 方法调用信息, 包括方法签名,参数列表
 */
public class MethodCall implements Parcelable {
    // 类名
    public String className;
    // 方法签名
    public String signature;
    // 参数列表
    public Object[] args;

    /**
     * Only the Method constructor sets this, and it is never parceled; TypeConvertInterceptor
     * reads it on the calling side to wrap arguments.
     */
    public Method method;

    public MethodCall(String className, String signature, Object[] args) {
        super();
        this.className = className;
        this.signature = signature;
        this.args = args;
    }

    public MethodCall(Method method, Object[] args) {
        this.className = method.getDeclaringClass().getName();
        // toGenericString includes modifiers, return type, generic parameters and declared
        // exceptions, so signature is the full string form, not just the method name.
        this.signature = method.toGenericString();
        this.args = args;
        this.method = method;
    }

    protected MethodCall(Parcel in) {
        className = in.readString();
        signature = in.readString();
        // readArray needs a class loader to rebuild parcelable or serializable arguments; this is
        // the loader that loaded MethodCall.
        args = in.readArray(MethodCall.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(signature);
        try {
            dest.writeArray(args);
        } catch (Exception e) {
            // Parcel reports unsupported argument types with a message containing this text. Only
            // that case is rethrown with a hint about @Wrap; any other exception passes through
            // unchanged.
            if (e.getMessage() != null && e.getMessage().contains("unable to marshal")) {
                throw new IllegalStateException("参数无法序列化, 若参数是接口类型, 在参数前加上@Wrap注解", e);
            }
            throw e;
        }
    }

    public static final Creator<MethodCall> CREATOR = new Creator<MethodCall>() {
        @Override
        public MethodCall createFromParcel(Parcel in) {
            return new MethodCall(in);
        }

        @Override
        public MethodCall[] newArray(int size) {
            return new MethodCall[size];
        }
    };

    @Override
    public String toString() {

        // 参数为代理类时, 不调用其toString(), 直接打印类名
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MethodCall{");
        stringBuilder.append("className='");
        stringBuilder.append(this.className);
        stringBuilder.append("'");
        stringBuilder.append("signature='");
        stringBuilder.append(this.signature);
        stringBuilder.append("'");
        stringBuilder.append("args=[");
        if (args != null) {
            for (Object o : args) {
                // For a dynamic proxy argument, toString would go through its invocation handler,
                // so only the class name is printed. Each argument is followed by a comma, e.g.
                // args {1, "a"} print as args=[1,a,].
                if (o != null && o.getClass().getName().contains("$Proxy")) {
                    stringBuilder.append(o.getClass().getName());
                    stringBuilder.append(',');
                } else {
                    stringBuilder.append(o);
                    stringBuilder.append(',');
                }
            }
        }
        stringBuilder.append("]}");
        return stringBuilder.toString();
    }


}
