/*
 * Loads a patch apk by installing a DelegateClassLoader as the parent of the app's class loader.
 * That loader is built from the host loader, the apk path and the apk's lib directory.
 */
package hotfix

import android.content.Context
import java.io.File

class ParentDelegateInjector : InjectStrategy {
    override fun isSupported(): Boolean {
        return true
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun inject(app: Context, apkFile: File): ClassLoader {
        val classLoader = app.classLoader
        val parent = DelegateClassLoader(classLoader, apkFile.absolutePath, "${apkFile.parent}/lib")
        // The private parent field is replaced by reflection, and the value returned is that new
        // parent read back.
        ReflectHelper.setFieldValue(classLoader, "parent", parent)
        return classLoader.parent
    }
}
