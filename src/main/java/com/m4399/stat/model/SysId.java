/*
 * Resolves device identifiers lazily and keeps them in a device-id SharedPreferences cache. The
 * first getter call runs initSysId, which reads the cache and queries DeviceConfig only when none
 * of imei, mac or android_id was cached. Each getter then retries its own field if it is still
 * empty, and rewrites the cache on success. deviceId is taken from the first non-empty value in
 * the order imei, mac, android_id, bak_id.
 */
package com.m4399.stat.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.m4399.stat.StatisticsConfig;
import com.m4399.stat.helpers.HelperUtils;
import com.m4399.stat.helpers.PreferenceWrapper;
import com.m4399.stat.usecase.DeviceConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SysId {

  /**
   * Set only after initSysId gets past protect mode. While protect mode is on it stays false, so
   * every getter call checks the mode again.
   */
  private boolean isInited = false;
  private String imei = "";
  private String mac = "";
  private String android_id = "";
  private String deviceId = "";
  private String bak_id = "";
  private String imsi = "";

  private void init(Context context){
    this.imei = DeviceConfig.getIMEI(context);
    this.mac = DeviceConfig.getMACAddress(context);
    this.android_id = DeviceConfig.getAndroidId(context);
    // Runs before chooseDeviceId so that bak_id can serve as the last fallback. buildBakId hashes
    // whatever deviceId holds at this point, which may be empty.
    this.bak_id = buildBakId();
    this.deviceId = chooseDeviceId();
    // imsi is read here but cacheSysIdToSharedPreferences does not store it.
    this.imsi = DeviceConfig.getIMSI(context);
    cacheSysId(context);
  }


  private String buildBakId(){
    long currentTimestamp = System.currentTimeMillis();
    // With an empty deviceId at 1000 ms, res is "1000". Because the time is part of the input,
    // each call gives a different hash.
    String res = String.valueOf(currentTimestamp) +  deviceId;
    return HelperUtils.getMD5(res);
  }

  /**
   * 优先从sp里获取，获取不到设备id就获取
   * sp里能获取到任一id就直接用
   * 一个都获取不到调用系统api
   */
  private void initSysId(Context context){
    // Returns without setting isInited, so no cached or system ids are loaded on this call.
    if (StatisticsConfig.isProtectMode()) {
      return ;
    }
    // Cached values take precedence. System APIs are queried only when the cache held none of the
    // three hardware-derived ids.
    if (isEmpty()){
      initFromSP(context);
      if (isEmpty()) {
        init(context);
      }
    }
    isInited = true;
  }

  /**
   * Ignores deviceId and bak_id, so a cache holding only those two still counts as empty.
   */
  private Boolean isEmpty(){
    return TextUtils.isEmpty(imei) &&
            TextUtils.isEmpty(mac) &&
            TextUtils.isEmpty(android_id);
  }

  private void cacheSysId(Context context){
    cacheSysIdToSharedPreferences(context);
  }



  private void cacheSysIdToSharedPreferences(Context context) {
    SharedPreferences.Editor editor = PreferenceWrapper.getDeviceIdSharedPreferences(context).edit();
    editor.putString(SP_Key.IMEI, imei);
    editor.putString(SP_Key.MAC, mac);
    editor.putString(SP_Key.ANDROID_ID, android_id);
    editor.putString(SP_Key.DEVICE_ID, deviceId);
    editor.putString(SP_Key.BAK_ID, bak_id);
    // apply() writes asynchronously.
    editor.apply();
  }


  /**
   * Returns null when isEmpty holds. A JSONException is rethrown unchecked.
   */
  private String toJson(){
    if (isEmpty()){
      return null;
    }else {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(SP_Key.IMEI, imei);
        jsonObject.put(SP_Key.MAC, mac);
        jsonObject.put(SP_Key.ANDROID_ID, android_id);
        jsonObject.put(SP_Key.DEVICE_ID, deviceId);
        jsonObject.put(SP_Key.BAK_ID, bak_id);
        return jsonObject.toString();
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }
    }
  }


  private void initFromSP(Context context){
    SharedPreferences spDevice = PreferenceWrapper.getDeviceIdSharedPreferences(context);
    this.imei = spDevice.getString(SP_Key.IMEI, "");
    this.mac = spDevice.getString(SP_Key.MAC, "");
    this.android_id = spDevice.getString(SP_Key.ANDROID_ID,"");
    this.deviceId = spDevice.getString(SP_Key.DEVICE_ID,"");
    // This runs before bak_id is loaded below, so the choice falls back only to the bak_id the
    // instance already held.
    if (TextUtils.isEmpty(deviceId)){
      deviceId = chooseDeviceId();
    }
    this.bak_id = spDevice.getString(SP_Key.BAK_ID, "");
    if (TextUtils.isEmpty(bak_id)){
      bak_id = buildBakId();
    }
  }

  /**
   * Returns the MD5 of the resolved deviceId, or "" when none could be chosen.
   */
  public String getIdMd5(Context context){
    String deviceId = getDeviceId(context);
    if (!TextUtils.isEmpty(deviceId)){
      return HelperUtils.getMD5(deviceId);
    }else {
      return "";
    }
  }

  public String getDeviceId(Context context){
    if (!isInited){
      initSysId(context);
    }
    // Re-chooses deviceId from the current fields and caches it only when the result is non-empty.
    if (TextUtils.isEmpty(deviceId)){
      String dId = chooseDeviceId();
      if (!TextUtils.isEmpty(dId)){
        deviceId = dId;
        cacheSysId(context);
      }
    }
    return deviceId;
  }

  private String chooseDeviceId(){
    if (!TextUtils.isEmpty(imei)){
      return imei;
    }else if (!TextUtils.isEmpty(mac)){
      return mac;
    }else if (!TextUtils.isEmpty(android_id)){
      return android_id;
    }else if (!TextUtils.isEmpty(bak_id)){
      return bak_id;
    }else {
      //兜底
      return "";
    }
  }

  public String getBakId(Context context){
    if (!isInited){
      initSysId(context);
    }
    // An empty bak_id is regenerated with the current timestamp, so the new value differs from any
    // earlier one.
    if (TextUtils.isEmpty(bak_id)){
      String bId = buildBakId();
      if (!TextUtils.isEmpty(bId)){
        bak_id = bId;
        cacheSysId(context);
      }
    }
    return bak_id;
  }

  public String getImei(Context context){
    if (!isInited){
      initSysId(context);
    }
    // A field still empty after init is queried again on every call until it succeeds. Each
    // success rewrites every cached key.
    if (TextUtils.isEmpty(imei)){
      String tmpImei = DeviceConfig.getIMEI(context);
      if (!TextUtils.isEmpty(tmpImei)){
        imei = tmpImei;
        cacheSysId(context);
      }
    }
    return imei;
  }

  public String getMac(Context context) {
    if (!isInited){
      initSysId(context);
    }
    if (TextUtils.isEmpty(mac)) {
      String tmpMac = DeviceConfig.getMACAddress(context);
      if (!TextUtils.isEmpty(tmpMac)) {
        mac = tmpMac;
        cacheSysId(context);
      }
    }
    return mac;
  }

  public String getAndroid_id(Context context){
    if (!isInited){
      initSysId(context);
    }
    if (TextUtils.isEmpty(android_id)){
      String tmpAid = DeviceConfig.getAndroidId(context);
      if (!TextUtils.isEmpty(tmpAid)){
        android_id = tmpAid;
        cacheSysId(context);
      }
    }
    return android_id;
  }

  public String getImsi(Context context){
    // Unlike the other getters, this skips initSysId and never caches. It queries DeviceConfig on
    // each call until a non-empty value is returned, even in protect mode.
    if (TextUtils.isEmpty(imsi)){
      this.imsi = DeviceConfig.getIMSI(context);
    }
    return imsi;
  }

}
