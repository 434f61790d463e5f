/*
 * Carries one value through a Parcel. writeToParcel writes it with writeValue, and CREATOR
 * rebuilds it through the Parcel constructor with readValue, so the two must stay in step.
 */
package com.framework.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跨进程传递任意可序列化的值 (Parcel.writeValue 支持的类型)
 */
public class Data implements Parcelable {

    private final Object value;

    public Data(Object value) {
        this.value = value;
    }

    protected Data(Parcel in) {
        // Data's own class loader is used to rebuild Parcelable or Serializable values on read.
        value = in.readValue(Data.class.getClassLoader());
    }

    public Object get() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(value);
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
