/*
 * Carries a remote call's return value and, when the call failed, a text description of the error
 * in errorStack. Both are parceled in that order, and TypeConvertInterceptor treats a non-empty
 * errorStack as a failed call.
 */
package com.framework.service2.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 方法返回结果 如果errorStack不为空, 方法执行抛出异常
 */
public class Result implements Parcelable {

    public Object value;

    public String errorStack;

    public Result(Object value) {
        this.value = value;
    }


    /**
     * Reads value, then errorStack, mirroring writeToParcel. If reading fails, errorStack
     * describes the failure.
     */
    protected Result(Parcel in) {
        try {
            // readValue uses Result's class loader to rebuild parcelable or serializable values.
            value = in.readValue(Result.class.getClassLoader());
            errorStack = in.readString();
        } catch (Throwable e) {
            // An unreadable reply becomes a failed Result instead of an exception. value keeps
            // whatever was read before the failure, null if readValue itself threw.
            errorStack = String.valueOf(e);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeValue(value);
            dest.writeString(errorStack);
        } catch (Throwable throwable) {
            // Only the unsupported-type failure gets a message naming the value's class. A null
            // value cannot cause it, because writeValue accepts null.
            if (throwable.getMessage() != null && throwable.getMessage().contains("unable to marshal")) {
                throw new IllegalStateException("返回值:" + value.getClass() + " 无法序列化, 若是接口类型在方法上加@Wrap注解", throwable);
            }
            throw throwable;
        }
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Result{");
        stringBuilder.append("value=");
        stringBuilder.append(value);
        stringBuilder.append("errorStack=");
        stringBuilder.append(errorStack);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
