/*
 * Injects a patch apk into the app's own class loader, which is also what gets returned. A
 * throwaway DexClassLoader over the apk parses it into a DexPathList, and reflection then copies
 * that list's entries into the host loader's pathList. Dex entries are merged by subclasses
 * through mergePathLists, which does nothing here. Native library directories are merged here,
 * along with native path elements on API levels above 21.
 */
package hotfix

import android.content.Context
import android.os.Build
import dalvik.system.DexClassLoader
import java.io.File

/**
 * Injects the apk by merging its DexPathList into the host class loader's one.
 */
abstract class PathListInjector : InjectStrategy {
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun inject(app: Context, apkFile: File): ClassLoader {
        val classLoader = app.classLoader
        val mainPathList = ReflectHelper.getFieldValue(classLoader, "pathList")!!
        // The optimized output goes to the apk's own directory, and the loader shares the host's
        // parent. It is used only to obtain a pathList for the apk.
        val parent = DexClassLoader(apkFile.absolutePath, apkFile.parent, "${apkFile.parent}/lib", classLoader.parent)
        val dexPathList = ReflectHelper.getFieldValue(parent, "pathList")!!
        // Dex paths are merged before native libraries, and both are merged into the host's
        // existing pathList object.
        mergePathLists(app, apkFile, dexPathList, mainPathList)
        mergeNativeLibraries(app, apkFile, dexPathList, mainPathList)
        Logger.info("HotFixManager", "Merge PathList: $mainPathList")
        return classLoader
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    open fun mergePathLists(app: Context, apkFile: File, srcPathList: Any, destPathList: Any) {
    }

    open fun mergeNativeLibraries(app: Context, apkFile: File, srcPathList: Any, destPathList: Any) {
        mergeField(srcPathList, destPathList, "nativeLibraryDirectories")
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mergeField(srcPathList, destPathList, "nativeLibraryPathElements")
        }
        Logger.info("ClassLoaderInjector", "Merge native library: $destPathList")
    }

    /**
     * Appends the source field's entries after the destination's. For arrays, a new array of the
     * combined size is set back into dest, so 3 dest and 2 src elements give 5, with src at
     * indices 3 and 4. A mutable list is extended in place instead. Any failure, such as a missing
     * field, is logged and not rethrown.
     */
    fun mergeField(src: Any, dest: Any, fieldName: String) {
        try {
            val srcFieldValue = ReflectHelper.getFieldValue(src, fieldName)
            val destFieldValue = ReflectHelper.getFieldValue(dest, fieldName)
            if (destFieldValue is Array<*> && srcFieldValue is Array<*>) {
                val extraSize = srcFieldValue.size
                val destSize = destFieldValue.size
                // copyOf keeps the destination's element type and pads the tail with nulls, which
                // arraycopy then fills from src.
                val allNativeLibraryDirectories = destFieldValue.copyOf(destSize + extraSize)
                System.arraycopy(srcFieldValue, 0, allNativeLibraryDirectories, destSize, extraSize)
                ReflectHelper.setFieldValue(dest, fieldName, allNativeLibraryDirectories)
            } else if (destFieldValue is MutableList<*>) {
                (destFieldValue as MutableList<Any?>).addAll(srcFieldValue as List<Any?>)
            }
        } catch (t: Throwable) {
            Logger.warn("PathListInjector", "Merge $fieldName error: $t")
        }
    }
}
