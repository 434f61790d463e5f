/*
 * Callback for a device identifier lookup.
 */
package cn.m4399.analy;

/**
 * 定义了获取到oaid之后的回调接口
 */
public interface IdResultListener {
    void onResult(DeviceIdInfo result); // 参数就是设备信息，获取失败时为null
}
