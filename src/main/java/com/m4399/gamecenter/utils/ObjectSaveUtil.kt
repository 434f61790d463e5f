package com.m4399.gamecenter.utils

import com.m.objectss.Jett
import com.m.objectss.ObjectStore
import com.m4399.framework.BaseApplication
import timber.log.Timber
import java.io.File

object ObjectSaveUtil {
    private var mObjStore: ObjectStore? = null

    /**
     * Created once, lazily, under a lock on this object.
     */
    val MObjStore
        get() = synchronized(this) {
            if (mObjStore == null) {
                mObjStore = ObjectStore(BaseApplication.getApplication(), "app")
            }
            mObjStore
        }


    /**
     * Builds <filesDir>/jett_object/app/<key>.jt by hand. "app" matches the store name passed when
     * the store is created.
     */
    @Deprecated("仅用于排查问题")
    fun getObjectFilePath(key: String) =
        BaseApplication.getApplication().filesDir.absolutePath + File.separator + "jett_object" + File.separator + "app" + File.separator + key + ".jt"

    /**
     * >>>>>>>>>>>>>>>>>> jett 使用 api start
     */
    fun <E : Any> registerClass(storeObjecClass: Class<E>) {
        Jett.registerKeyObjectSerializer(storeObjecClass)
    }

    fun <E> putObject(key: String, obj: E) {
        runWithTryCatch {
            MObjStore?.write(key, obj)
        }
    }

    /**
     * 没有 try catch，请谨慎使用
     */
    fun <E> putObjectWithoutTryCatch(key: String, obj: E) {
        // Any exception from write reaches the caller.
        MObjStore?.write(key, obj)
    }

    fun <E : Any> getObject(key: String): E? {
        return runWithTryCatch {
            MObjStore?.read(key)
        }
    }

    fun isExist(key: String): Boolean {
        return runWithTryCatch {
            // Returns false when a listed disk failure was swallowed, the same as for a missing
            // key.
            MObjStore!!.exists(key)
        } ?: false
    }

    fun remove(key: String) {
        runWithTryCatch {
            MObjStore!!.deleteIfExists(key)
        }
    }
    /**
     * >>>>>>>>>>>>>>>>>> jett 使用 api end
     */

    /**
     * 兼容 Jett 长期运行之后，磁盘空间不足的异常处理
     */
    private fun <T> runWithTryCatch(run: () -> T?): T? {
        // Only RuntimeExceptions whose message contains one of the listed texts are logged and
        // turned into null. All others are rethrown, including ones with no message.
        return try {
            run.invoke()
        } catch (e: kotlin.RuntimeException) {
            val handled = e.message?.let { msg ->
                if (msg.contains("Couldn't create Paper dir")
                    || msg.contains("ENOSPC") // The file system on which the database lies is full, or the quota is exceeded.
                    || msg.contains("Disk space overflow") // The disk overflow.
                    || msg.contains("No space left on device") // The file system on which the database lies is full, or the quota is exceeded.
                    || msg.contains("Couldn't delete file")
                ) {
                    true
                } else {
                    false
                }
            } ?: false
            if (handled) {
                Timber.e(e)
            } else {
                // 其他异常原样抛出
                throw e
            }
            null
        }
    }

}
