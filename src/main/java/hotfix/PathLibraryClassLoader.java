/*
 * PathClassLoader over the given dex and library search paths, with findClass re-declared public
 * for direct callers.
 */
package hotfix;

import dalvik.system.PathClassLoader;

public class PathLibraryClassLoader extends PathClassLoader {

    public PathLibraryClassLoader(String dexPath, String librarySearchPath, ClassLoader parent) {
        super(dexPath, librarySearchPath, parent);
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }
}
