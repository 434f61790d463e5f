/*
 * Class loader that finds classes in a given dex path through an inner dex loader, chosen by
 * platform level when it is constructed.
 */
package hotfix;

import android.os.Build;

import dalvik.system.BaseDexClassLoader;

public class DelegateClassLoader extends ClassLoader {

    private ClassLoader parentLoader;

    public BaseDexClassLoader delegate;

    public DelegateClassLoader(ClassLoader parent, String dexPath, String librarySearchPath) {
        // This loader's own parent is the given loader's parent, which skips the given loader. The
        // delegate, by contrast, uses the given loader as its parent.
        super(parent.getParent());
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            delegate = new DexHotfixClassLoader(dexPath, librarySearchPath, parent);
        } else {
            delegate = new PathHotfixClassLoader(dexPath, librarySearchPath, parent);
        }
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        // The casts reach the public findClass of the concrete types, which cannot be called here
        // through BaseDexClassLoader; the SDK check must match the constructor's.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M ? ((DexHotfixClassLoader) delegate).findClass(name) :
                ((PathHotfixClassLoader) delegate).findClass(name);
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + "delegateClassLoader:" + delegate;
    }
}
