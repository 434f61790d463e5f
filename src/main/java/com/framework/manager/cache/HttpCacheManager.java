/*
 * Keeps HTTP responses in a 20 MiB DiskLruCache under the app cache directory, one entry per
 * request key hashed with MD5. Writes go from asyncSaveCacheModel to syncSaveCache, which packs a
 * CacheModel into the MAGICKEY string form, and then to syncSaveCacheBy, which stores the bytes.
 * Reads go through syncGetCache and CacheModel.parse, optionally off the calling thread with the
 * result handed to a callback. If the directory or the cache cannot be opened, the cache field
 * stays null, every read returns empty and every write does nothing.
 */
package com.framework.manager.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.framework.constance.NetworkConstant;
import com.framework.database.FrameworkDatabaseAccess;
import com.jakewharton.disklrucache.DiskLruCache;
import com.framework.net.Base62;
import com.framework.utils.AH;
import com.framework.utils.DateUtils;
import com.framework.utils.StringUtils;
import com.framework.utils.TaskUtil;
import com.framework.utils.UMengEventUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * HTTP缓存管理类
 * 缓存存放于磁盘中
 */
public class HttpCacheManager {
    private static final int DISK_CACHE_INDEX = 0;
    public static String CACHE_DIR_NAME = "http_cache";
    private static HttpCacheManager mInstance;
    private DiskLruCache mDiskLruCache;

    private HttpCacheManager() {
        File diskCacheDir = getHttpCacheDir(AH.getApplication(), CACHE_DIR_NAME);
        if (diskCacheDir == null) {
            return;
        } else {
            try {
                // The arguments are the directory, app version 1, one value per entry and a
                // maximum of 20971520 bytes (20 MiB); DiskLruCache evicts least recently used
                // entries beyond that size.
                this.mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, 20971520);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The lock ensures that concurrent first calls create a single instance.
     */
    public static HttpCacheManager getInstance() {
        synchronized (HttpCacheManager.class) {
            if (mInstance == null) {
                mInstance = new HttpCacheManager();
            }
            return mInstance;
        }
    }

    /**
     * 删除缓存文件只保存7天的缓存
     */
    @Deprecated
    public boolean clearCache() {
        // Removes rows older than seven days, or with a date of 0, from the database caches table;
        // it does not touch the disk cache, and it always returns true.
        long timeThreshold = DateUtils.getDayBeforeOfTime(7);
        String selection = "date < ?  OR date = 0";
        String[] selectionArgs = {String.valueOf(timeThreshold)};
        FrameworkDatabaseAccess mFrameworkDatabaseAccess = FrameworkDatabaseAccess.getInstance();
        mFrameworkDatabaseAccess.delete(FrameworkDatabaseAccess.getInstance().CACHES_CONTENT_URI, selection, selectionArgs, null);
        return true;
    }

    public boolean isHaveCache(String cacheKey) {
        if (mDiskLruCache == null) {
            return false;
        }
        DiskLruCache.Snapshot snapshot = null;
        try {
            // Keys are MD5 hashes of cacheKey, matching how syncSaveCacheBy stores entries, so the
            // raw key may hold any characters.
            final String key = StringUtils.md5(cacheKey);
            snapshot = mDiskLruCache.get(key);
            if (snapshot != null) {
                InputStream in = snapshot.getInputStream(DISK_CACHE_INDEX);
                // An entry whose value has no bytes available counts as missing.
                if (in == null || in.available() <= 0) {
                    return false;
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                // The snapshot holds open streams, so it is closed on every path, including the
                // early returns.
                snapshot.close();
            }
        }
        return false;
    }

    public CacheModel syncGetCacheModel(String cacheKey) {
        // Never returns null: a missing entry yields "", which parse keeps as an empty body, so
        // the returned model's isEmpty is true.
        String responseStr = syncGetCache(cacheKey);
        CacheModel cache = new CacheModel();
        cache.parse(responseStr);
        return cache;
    }

    /**
     * 通过cacheKey从磁盘缓存中读取对应的缓存字符串
     */
    private String syncGetCache(final String cacheKey) {
        String res = "";
        if (mDiskLruCache == null) return res;
        DiskLruCache.Snapshot snapshot = null;
        try {
            final String key = StringUtils.md5(cacheKey);
            snapshot = mDiskLruCache.get(key);
            if (snapshot != null) {
                InputStream in = snapshot.getInputStream(DISK_CACHE_INDEX);
                if (in != null) {
                    int length = in.available();
                    // Values of 5242880 bytes (5 MiB) or more are not read and yield "", which
                    // keeps a large entry out of memory; an OutOfMemoryError is also caught and
                    // logged.
                    if (length < 5242880) {
                        byte[] data = new byte[in.available()];
                        in.read(data);
                        res = new String(data, "UTF-8");
                    }

                }
            }
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
        } catch (IOException | OutOfMemoryError e) {
            Timber.e(e);
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return res;
    }

    public void syncGetJsonCache(final String cacheKey, final IGetCacheCallback callback) {
        // 从磁盘取缓存
        TaskUtil.async(new Runnable() {
            @Override
            public void run() {
                // The read runs in the task given to TaskUtil.async and the callback in the task
                // given to TaskUtil.main; with a null callback the read still happens and its
                // result is dropped.
                final CacheModel searchCache = syncGetCacheModel(cacheKey);
                // 回调并传入数据
                if (callback != null) {
                    TaskUtil.main(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCache(cacheKey, searchCache);
                        }
                    });
                }
            }
        });
    }

    public void asyncSaveCacheModel(final String cacheKey, final CacheModel cache) {
        // cache must be non-null; an empty key, or a model with no headers and no body, is not
        // written.
        if (TextUtils.isEmpty(cacheKey) || cache.isEmpty()) return;

        // 写入磁盘缓存
        TaskUtil.async(new Runnable() {
            @Override
            public void run() {
                syncSaveCache(cacheKey, cache);
            }
        });
    }

    /**
     * Synchronized on the instance, like syncSaveCacheBy, so saves run one at a time; both header
     * maps become JSON objects named by CacheModel's keys.
     */
    public synchronized void syncSaveCache(String cacheKey, CacheModel cacheModel) {
        // 包上版本号和头部信息，组成字符串
        JSONObject headers = new JSONObject();
        try {
            JSONObject resHeader = new JSONObject();
            headers.put(CacheModel.RESPONSE_HEADER, resHeader);

            for (String key : cacheModel.getResponseHeader().keySet()) {
                resHeader.put(key, cacheModel.getResponseHeader().get(key));
            }

            JSONObject reqHeader = new JSONObject();
            headers.put(CacheModel.REQUEST_HEADER, reqHeader);

            for (String key : cacheModel.getRequestHeader().keySet()) {
                reqHeader.put(key, cacheModel.getRequestHeader().get(key));
            }

            String headerStr = headers.toString();
            // This must be a single character, because parse skips exactly VERSION_LEN characters
            // after the magic key.
            String version = Base62.fromBase10(1);
            StringBuilder headerLen = new StringBuilder(Base62.fromBase10(headerStr.length()));
            // Left-pads with "0" to HEADER_LEN so parse can read a fixed six-character field; for
            // example, a two-character length gains four leading zeros.
            while (headerLen.length() < CacheModel.HEADER_LEN) {
                headerLen.insert(0, "0");
            }
            // The header length counts characters, which matches the character offsets parse uses
            // with substring.
            String str = CacheModel.MAGICKEY + version + headerLen + headerStr + cacheModel.getResponseBody();
            syncSaveCacheBy(cacheKey, str);
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked, so they reach the caller of syncSaveCache or end
            // the async task.
            throw new RuntimeException(e);
        }
    }

    private synchronized void syncSaveCacheBy(String cacheKey, String saveStr) {
        if (mDiskLruCache == null) return;
        if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(saveStr)) return;
        String key = StringUtils.md5(cacheKey);
        String logCacheKey = cacheKey;
        // Only the logged key is shortened to 150 characters plus "..."; the stored key is the MD5
        // of the full key.
        if (logCacheKey.length() > 150) {
            logCacheKey = logCacheKey.substring(0, 150) + "...";
        }
        Timber.tag(NetworkConstant.LOG_TAG).w("cache save:saveKey=" + key + " cacheKey=" + logCacheKey);
        DiskLruCache.Editor edite = null;
        try {
            // DiskLruCache returns null from edit while another edit of the same key is open, and
            // then nothing is written.
            edite = mDiskLruCache.edit(key);
            if (edite != null) {
                OutputStream os = edite.newOutputStream(DISK_CACHE_INDEX);
                if (os != null) {
                    os.write(saveStr.getBytes());
                    os.close();
                }
                edite.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (edite != null) {
                try {
                    // If writing failed before commit, the partial entry is discarded; a failure
                    // here is sent as event dev_http_request_cache_exception with the key.
                    edite.abortUnlessCommitted();
                } catch (Exception e) {
                    e.printStackTrace();
                    UMengEventUtils.onEvent("dev_http_request_cache_exception", "key", cacheKey);
                }
            }
        }
    }

    private File getHttpCacheDir(Context context, String uniqueName) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            File file = new File(cacheDir, uniqueName);
            // A plain file with the cache directory's name is deleted so mkdirs can create the
            // directory in its place.
            if (!file.isDirectory()) {
                file.delete();
            }
            boolean mkdirs = file.mkdirs();
            // mkdirs returns false when the directory already exists, so exists() is checked as
            // well.
            if (mkdirs || file.exists()) {
                // We can write to our directory, so list it as usable.
                return file;
            }
        } else {
            if (Log.isLoggable("httpcache", Log.ERROR)) {
                Log.e("httpcache", "default disk cache dir is null");
            }
        }
        return null;
    }

    /**
     * Receives the key passed to syncGetJsonCache and the model read for it, which is empty when
     * nothing was cached.
     */
    public interface IGetCacheCallback {
        void onCache(String cacheKey, CacheModel cache);
    }
}
