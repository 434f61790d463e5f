/*
 * Dynamic-proxy handler used as the callback object given to InitSdk. Every proxied call goes
 * through invoke, but only a method named OnSupport is acted on. It reads the support status and
 * three ids from the second argument through the provider's supportClass. It then wraps them in
 * DeviceIdInfo and hands them to the listener once, guarded by the callbackDone flag shared with
 * OaidProvider.
 */
package cn.m4399.analy;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 接收OAID SDK的回调并读取设备id
 */
public final class OaidInvocationHandler implements InvocationHandler {
    public final AtomicBoolean callbackDone;
    public final IdResultListener callback;
    public final OaidProvider provider;

    public OaidInvocationHandler(final OaidProvider provider, final AtomicBoolean callbackDone, final IdResultListener callback) {
        this.callbackDone = callbackDone;
        this.callback = callback;
        this.provider = provider;
    }

    public final Object handleOnSupport(final Object proxy, final Method method, final Object[] args) {
        try {

            if ("OnSupport".equals(method.getName())) {
                {
                    Object o = args[0];
                }
                Object object = args[1];

                boolean isSupported = (boolean) provider.supportClass.getDeclaredMethod("isSupported")
                        .invoke(object);

                // The empty strings remain when isSupported is false, so the listener still gets a
                // result, only without ids.
                String oaid = "";
                String vaid = "";
                String aaid = "";

                if (isSupported) {
                    Class<?> cls = provider.supportClass;

                    oaid = (String) cls.getDeclaredMethod("getOAID")
                            .invoke(object);
                    vaid = (String) cls.getDeclaredMethod("getVAID")
                            .invoke(object);
                    aaid = (String) cls.getDeclaredMethod("getAAID")
                            .invoke(object);
                }
                DeviceIdInfo t = new DeviceIdInfo(isSupported, oaid, vaid, aaid);
                if (AnalyticsGlobals.isDebugMode()) {
                    Logger.log(Log.DEBUG, "onSupport:%b", t.isSupport());
                }
                // 返回设备 id 对象
                if (callbackDone.compareAndSet(false, true)) {
                    // The flag is shared with OaidProvider's error path, so whichever path reports
                    // first wins and the listener is never called twice.
                    callback.onResult(t);
                }
            }

        } catch (final Exception e) {
            // Reflection failures are only logged; in that case the listener is not called from
            // here.
            Logger.logThrowable(e);
        }
        return null;
    }

    @Override
    public final Object invoke(final Object proxy, final Method method, final Object[] args) {
        handleOnSupport(proxy, method, args);
        return null;
    }
}
