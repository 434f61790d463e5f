/*
 * Stand-in for plugin.shell.PluginHost of the virtual-app engine's shell SDK, a host program that
 * can't be had and is not rebuilt here. ShellHelper calls init(...) once the host app is loaded;
 * this stand-in keeps the context and the host's package name it is given.
 */
package plugin.shell;

import android.content.Context;

public class PluginHost {
    private static Context context;
    private static String hostPackageName;

    public static void init(Context base, String hostPackage) {
        context = base;
        hostPackageName = hostPackage;
    }
}
