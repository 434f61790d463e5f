/*
 * DexClassLoader whose optimized-code directory is the dex file's own folder, with findClass
 * re-declared public for direct calls.
 */
package hotfix;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DexHotfixClassLoader extends DexClassLoader {

    public DexHotfixClassLoader(String dexPath, String librarySearchPath, ClassLoader parent) {
        super(dexPath, new File(dexPath).getParent(), librarySearchPath, parent);
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }
}
