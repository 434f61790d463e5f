/*
 * Gets device identifier info, first from a JSON cache under "mdid.data" and otherwise from the
 * first identifier SDK wrapper whose classes load. In test mode the deferred provider is used
 * directly; otherwise loaders C, B and A are tried in that order. A provider result and a 5 second
 * timeout race through one AtomicBoolean, so the listener is called only once, with null on
 * timeout or when no loader works. A fresh result is cached only if it reports support and has a
 * non-empty OAID.
 */
package cn.m4399.analy;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息
 */
public abstract class MiitIdLoader {
    public static final DeferredOaidCallback firstProvider = new DeferredOaidCallback();
    public static final MdidClassLoaderA secondProvider = new MdidClassLoaderA();
    public static final MdidClassLoaderB thirdProvider = new MdidClassLoaderB();
    public static final MdidClassLoaderC fourthProvider = new MdidClassLoaderC();
    public static final MdidParser fifthProvider = new MdidParser();

    public static void load(Context context, IdResultListener resultListener) {
        // 从缓存中获取
        String cached = KeyValueStore.instance.getString("mdid.data");
        DeviceIdInfo resultFromCache;
        // Corrupt cached JSON is logged and treated as missing, so a live lookup follows.
        if (cached != null) {
            try {
                resultFromCache = new DeviceIdInfo();
                resultFromCache.valueOfJsonObject(new JSONObject(cached));
            } catch (JSONException e) {
                Logger.logThrowable(e);
                resultFromCache = null;
            }
        } else {
            resultFromCache = null;
        }
        // A cached hit is delivered synchronously on the caller's thread and is not cached again.
        if (null != resultFromCache) {
            resultListener.onResult(resultFromCache);
            return;
        }

        // Wraps the listener so a provider result is cached before delivery; a null from timeout
        // passes through without caching.
        loadFromProviders(context, (idResult -> cacheAndDeliver(resultListener, idResult))); // 尝试从提供者获取设备信息
    }

    public static void loadFromProviders(Context context, IdResultListener resultListener) {
        OaidInitializer provider; // 可用的mdid获取类
        // The test flag forces the deferred provider and skips class loading altogether.
        if (AnalyticsGlobals.enableToTest) {
            provider = firstProvider;
        } else { // 依次尝试各个mdid获取类，使用第一个加载成功的
            MdidClassLoaderC loaderC = fourthProvider;
            provider = loaderC;
            boolean loadedC = false;
            try {
                // Loader C sets entryClass to null instead of loading it, unlike B and A.
                loaderC.entryClass = null;
                loaderC.callbackInterface = loaderC.loadCallbackInterface();
                loaderC.sdkClass = loaderC.loadSdkClass();
                loaderC.supportClass = loaderC.loadSupportClass();
                // Set only if every load call returned, so a single missing class rejects the
                // whole loader.
                loadedC = true;
            } catch (Throwable e) {
                // 加载失败则尝试下一个
            }
            if (!loadedC) {
                MdidClassLoaderB loaderB = thirdProvider;
                provider = loaderB;
                boolean loadedB = false;
                try {
                    loaderB.entryClass = loaderB.loadEntryClass();
                    loaderB.callbackInterface = loaderB.loadCallbackInterface();
                    loaderB.sdkClass = loaderB.loadSdkClass();
                    loaderB.supportClass = loaderB.loadSupportClass();
                    loadedB = true;
                } catch (Throwable e) {
                    // 加载失败则尝试下一个
                }
                if (!loadedB) {
                    MdidClassLoaderA loaderA = secondProvider;
                    provider = loaderA;
                    boolean loadedA = false;
                    try {
                        loaderA.entryClass = loaderA.loadEntryClass();
                        loaderA.callbackInterface = loaderA.loadCallbackInterface();
                        loaderA.sdkClass = loaderA.loadSdkClass();
                        loaderA.supportClass = loaderA.loadSupportClass();
                        loadedA = true;
                    } catch (Throwable e) {
                        // 全部加载失败
                    }
                    if (!loadedA) {
                        // With no loader available, the listener gets null right away below.
                        provider = null;
                    }
                }
            }
        }

        if (AnalyticsGlobals.isDebugMode() && null != provider) // 打印日志，可否获取到了mdid获取类
            Logger.log(Log.DEBUG, "使用的MiitMdidProvider：%s", new Object[]{provider.getClass().getName()});

        if (null != provider) { // 使用这个获取类获取设备信息
            // Shared by the provider callback and the timeout task; whichever flips it first
            // delivers the result.
            AtomicBoolean isExpired = new AtomicBoolean(false); // 保证结果只回调一次
            provider.init(context, (idResult -> {
                if (isExpired.compareAndSet(false, true)) resultListener.onResult(idResult); // 尚未回调过时才回调
            }));
            // Always scheduled; if the provider has already answered, the compareAndSet fails and
            // the task does nothing.
            AnalyHandler.workHandler.postDelayed((() -> onTimeout(isExpired, resultListener)), 5000L); // 5秒超时
        } else {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.logError("未找到适配的MiitMdidProvider");
            }
            resultListener.onResult(null);
        }
    }

    public static void cacheAndDeliver(IdResultListener resultListener, DeviceIdInfo idResult) {
        // Only supported results with a non-empty OAID are persisted; all other results are still
        // delivered.
        if (null != idResult && idResult.isSupport() && StringUtils.isNotNullOrEmpty(idResult.getOaid())) {
            // 将获取到的结果写入到本地缓存
            try {
                String json = idResult.toJsonObject().toString();
                KeyValueStore.instance.edit().put("mdid.data", json);
            } catch (JSONException e) {
                Logger.logThrowable(e);
            }
        }
        resultListener.onResult(idResult);
    }

    public static void onTimeout(AtomicBoolean isExpired, IdResultListener resultListener) {
        if (isExpired.compareAndSet(false, true)) {
            if (AnalyticsGlobals.isDebugMode()) {
                Logger.log(Log.DEBUG, "从MiitMdidProvider获取超时".toString(), new Object[0]);
            }
            resultListener.onResult(null);
        }
    }
}
