/*
 * Walks the class hierarchy with getDeclared lookups, so both private and inherited members are
 * found, and makes each found member accessible before returning it. The instance forms search
 * from the target's runtime class and the static forms from the given class.
 */
package hotfix

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * Reflection helpers. Fields and methods are looked up on the class and its superclasses, methods
 * by name and by arguments that their parameters accept. The Generic forms return null where the
 * call fails; the others throw.
 */
object ReflectHelper {

    /**
     * Reflective arguments arrive boxed, so each primitive parameter type is mapped to its
     * wrapper; without this, int.class.isInstance would reject every argument.
     */
    private val boxed = mapOf<Class<*>, Class<*>>(
        java.lang.Boolean.TYPE to java.lang.Boolean::class.java, java.lang.Byte.TYPE to java.lang.Byte::class.java,
        java.lang.Character.TYPE to java.lang.Character::class.java, java.lang.Short.TYPE to java.lang.Short::class.java,
        java.lang.Integer.TYPE to java.lang.Integer::class.java, java.lang.Long.TYPE to java.lang.Long::class.java,
        java.lang.Float.TYPE to java.lang.Float::class.java, java.lang.Double.TYPE to java.lang.Double::class.java
    )

    @JvmStatic
    fun findField(type: Class<*>, name: String): Field {
        // getDeclaredField sees only one class's own fields, so the loop climbs superclasses, and
        // the first class that declares the name wins over same-named fields higher up.
        var cls: Class<*>? = type
        while (cls != null) {
            try {
                return cls.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                cls = cls.superclass
            }
        }
        throw NoSuchFieldException(name + " in " + type.name)
    }

    @JvmStatic
    fun findMethod(type: Class<*>, name: String, args: Array<out Any?>): Method {
        var cls: Class<*>? = type
        while (cls != null) {
            // The first fitting method in declaredMethods order is taken. That order is
            // unspecified, so when two overloads both accept the arguments, such as a null passed
            // where either takes an object, either may be chosen.
            cls.declaredMethods.firstOrNull { it.name == name && accepts(it.parameterTypes, args) }?.let {
                it.isAccessible = true
                return it
            }
            cls = cls.superclass
        }
        throw NoSuchMethodException(name + " in " + type.name)
    }

    private fun accepts(types: Array<Class<*>>, args: Array<out Any?>): Boolean {
        if (types.size != args.size) return false
        return types.indices.all { i ->
            val arg = args[i]
            // A null fits any reference parameter but no primitive one. For a long parameter,
            // boxed gives Long, so an Integer argument of 1 is rejected even though Java would
            // widen it, and 1L must be passed.
            if (arg == null) !types[i].isPrimitive else (boxed[types[i]] ?: types[i]).isInstance(arg)
        }
    }

    @JvmStatic
    fun getFieldValue(target: Any, name: String): Any? = findField(target.javaClass, name).get(target)

    @JvmStatic
    fun setFieldValue(target: Any, name: String, value: Any?) = findField(target.javaClass, name).set(target, value)

    @JvmStatic
    fun getStaticFieldValue(type: Class<*>, name: String): Any? = findField(type, name).get(null)

    @JvmStatic
    fun invokeStaticMethod(type: Class<*>, name: String, vararg args: Any?): Any? {
        val method = findMethod(type, name, args)
        // findMethod also matches instance methods, so this stops one being invoked with a null
        // target.
        require(Modifier.isStatic(method.modifiers)) { "$name is not static" }
        return method.invoke(null, *args)
    }

    @JvmStatic
    fun invokeMethod(target: Any, name: String, vararg args: Any?): Any? =
        findMethod(target.javaClass, name, args).invoke(target, *args)

    @JvmStatic
    fun invokeStaticMethodGeneric(type: Class<*>, name: String, vararg args: Any?): Any? =
        runCatching { invokeStaticMethod(type, name, *args) }.getOrNull()

    @JvmStatic
    fun invokeMethodGeneric(target: Any, name: String, vararg args: Any?): Any? =
        runCatching { invokeMethod(target, name, *args) }.getOrNull()

    /** Loads the class through the caller's class loader; null where it is not there. */
    @JvmStatic
    fun loadClassByName(caller: Any, name: String): Class<*>? =
        runCatching { Class.forName(name, false, caller.javaClass.classLoader) }.getOrNull()
}
