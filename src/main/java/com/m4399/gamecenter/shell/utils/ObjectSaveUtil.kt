/*
 * Gives the app one lazily opened ObjectStore named "app", plus thin write, read, exists and
 * delete calls around it. Every call except putObjectWithoutTryCatch goes through runWithTryCatch,
 * which turns recognised storage failures into a logged null. All other failures still reach the
 * caller.
 */
package com.m4399.gamecenter.shell.utils

import android.content.Context

import com.m.objectss.Jett
import com.m.objectss.ObjectStore
import com.m4399.framework.BaseApplication

import java.io.File

import timber.log.Timber

object ObjectSaveUtil {

    private var objStore: ObjectStore? = null

    /**
     * 仅用于排查问题
     */
    @Deprecated("仅用于排查问题")
    fun getObjectFilePath(key: String): String {
         // Builds files/jett_object/app/<key>.jt under the app's files directory, for example key
         // "user" gives …/jett_object/app/user.jt.
         return BaseApplication.getApplication().getFilesDir().absolutePath + File.separator + "jett_object" + File.separator + "app" + File.separator + key + ".jt"
    }

    fun <E> registerClass(storeObjecClass: Class<E>) {
        Jett.registerKeyObjectSerializer(storeObjecClass)
    }

    fun <E> putObject(key: String, obj: E) {
        // A caught storage failure makes the write silently do nothing.
        runWithTryCatch { mObjStore?.write(key, obj) }
    }

    /**
     * Any exception from the write reaches the caller unchanged.
     */
    fun <E> putObjectWithoutTryCatch(key: String, obj: E) {
        mObjStore?.write(key, obj)
    }

    fun <E> getObject(key: String): E? {
        return runWithTryCatch {
            mObjStore?.read<E>(key)
        } as? E
    }

    fun isExist(key: String): Boolean {
        return runWithTryCatch {
            // A caught storage failure is reported as false.
            mObjStore!!.exists(key)
        } ?: false
    }

    fun remove(key: String) {
        runWithTryCatch {
            mObjStore!!.deleteIfExists(key)
        }
    }

    private val mObjStore: ObjectStore?
        get() {
            // Locks on the object so concurrent first calls create the store only once. Every
            // later call returns that same instance.
            synchronized(this) {
                if (objStore == null) {
                    objStore = ObjectStore(BaseApplication.getApplication() as Context, "app")
                }
                return objStore
            }
        }

    /**
     * 运行并捕获objStore存储相关异常.
     * 出现这类异常时返回null, 调用方请手动确认回退行为.
     */
    private fun <T> runWithTryCatch(run: () -> T): T? {
        // Only RuntimeException is inspected. A message containing one of the substrings below,
        // for example "write failed: ENOSPC", is logged and yields null, while any other message
        // is rethrown.
        return try {
            run()
        } catch (e: RuntimeException) {
            when {
                e.message.orEmpty().contains("Couldn't create Paper dir") -> Timber.e(e)
                e.message.orEmpty().contains("ENOSPC") -> Timber.e(e)
                e.message.orEmpty().contains("Disk space overflow") -> Timber.e(e)
                e.message.orEmpty().contains("No space left on device") -> Timber.e(e)
                e.message.orEmpty().contains("Couldn't delete file") -> Timber.e(e)
                else -> throw e
            }
            null
        }
    }

}
