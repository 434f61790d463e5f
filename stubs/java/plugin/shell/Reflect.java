/*
 * Stand-in for plugin.shell.Reflect of the virtual-app engine's shell SDK, which can't be had: the
 * two members that ShellHelper calls, handed on to the project's own hotfix.ReflectHelper.
 */
package plugin.shell;

import hotfix.ReflectHelper;

public class Reflect {
    public static void setField(Object target, String name, Object value) {
        ReflectHelper.setFieldValue(target, name, value);
    }

    public static Object invokeInstanceMethod(Object target, String name, Object... args) {
        return ReflectHelper.invokeMethod(target, name, args);
    }
}
