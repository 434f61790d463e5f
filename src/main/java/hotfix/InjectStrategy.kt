package hotfix

import android.content.Context
import java.io.File

/** A way to make a plugin apk's classes loadable through the app's class loader. */
interface InjectStrategy {

    fun isSupported(): Boolean

    /** Returns the class loader that loads the apk's classes. */
    fun inject(app: Context, apkFile: File): ClassLoader
}
