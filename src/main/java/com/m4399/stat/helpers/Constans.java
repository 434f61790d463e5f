/*
 * Holds the string keys paired with device id, OAID, Android ID, IMEI and IMSI values.
 */
package com.m4399.stat.helpers;

public class Constans {
    public static final String DEVICEID = "X-Yxh1";
    public static final String OAID = "X-Yxh2";
    public static final String ANDROID_ID = "X-Yxh3";
    public static final String IMEI = "X-Yxh4";
    public static final String IMSI = "X-Yxh5";
}
