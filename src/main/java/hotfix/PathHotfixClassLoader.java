/*
 * PathClassLoader over the given dex and library search paths, with findClass re-declared public
 * so it can be called directly.
 */
package hotfix;

import dalvik.system.PathClassLoader;

public class PathHotfixClassLoader extends PathClassLoader {

    public PathHotfixClassLoader(String dexPath, String librarySearchPath, ClassLoader parent) {
        super(dexPath, librarySearchPath, parent);
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }
}
