/*
 * Base for looking up device ids through reflection. Subclasses supply the four library classes.
 * init loads them, calls InitEntry, and then calls InitSdk with a dynamic proxy of the callback
 * interface backed by OaidInvocationHandler. The listener then gets either the ids from the proxy,
 * or null from here if loading, invoking or the returned code fails.
 */
package cn.m4399.analy;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p/>
 * 通过反射调用OAID SDK获取设备id
 */
public abstract class OaidProvider implements OaidInitializer {

    /**
     * Set by init and read by OaidInvocationHandler. They are assigned before InitSdk receives the
     * proxy.
     */
    public Class sdkClass, entryClass, callbackInterface, supportClass;

    @Override
    public final void init(final Context context, final IdResultListener callback) {
        try {
            entryClass = loadEntryClass();
            sdkClass = loadSdkClass();
            callbackInterface = loadCallbackInterface();
            supportClass = loadSupportClass();
        } catch (final Throwable e) {
            // A class that fails to load reports null at once, without using a callbackDone flag.
            callback.onResult(null);
            return;
        }

        // Shared with the proxy handler, so a null from a failure and an id result from the
        // callback are never both delivered.
        final AtomicBoolean callbackDone = new AtomicBoolean(false);
        try {
            // init sdk.
            initEntry(context);
            Class sdk = this.sdkClass;

            Method method = sdk
                    .getDeclaredMethod("InitSdk",
                            Context.class,
                            boolean.class,
                            callbackInterface);

            int errCode;
            {
                // The static method is invoked with a null target, and the int cast unboxes the
                // Integer it returns.
                errCode = (int) method.invoke(
                        null,
                        context,
                        true,
                        // callback to fetch the id.
                        Proxy.newProxyInstance(
                                callbackInterface.getClassLoader(),
                                new Class[]{callbackInterface},
                                new OaidInvocationHandler(this, callbackDone, callback)));
            }

            // Only 1008614 counts as success. Every other code throws with a message and reaches
            // the catch below, which reports null unless the callback has already reported.
            switch (errCode) {
                case 1008614:
                    break;
                case 1008612:
                    throw new Exception("device unsupported");
                case 1008613:
                    throw new Exception("error load config");
                case 1008611:
                    throw new Exception("error manufacturer unsupported");
                case 1008615:
                    throw new Exception("error reflect");
                default:
                    throw new Exception("errorCode:" + errCode);
            }
        } catch (final Exception e) {
            Logger.logThrowable(e);
            if (callbackDone.compareAndSet(false, true)) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Calls the static InitEntry(Context) on entryClass; its exceptions propagate to the catch in
     * init.
     */
    public void initEntry(final Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        {
            Method method;
            Class cls = entryClass;
            method = cls.getDeclaredMethod("InitEntry", Context.class);
            method.invoke(null, context);
        }
    }

    public abstract Class loadCallbackInterface() throws ClassNotFoundException;

    public abstract Class loadSupportClass() throws ClassNotFoundException;

    public abstract Class loadEntryClass() throws ClassNotFoundException;

    public abstract Class loadSdkClass() throws ClassNotFoundException;
}
