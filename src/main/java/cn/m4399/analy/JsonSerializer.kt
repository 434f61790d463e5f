package cn.m4399.analy

import java.util.Collections
import java.util.Comparator
import java.util.TreeMap

/**
 * Turns a JsonConvertible into a JsonObject by reflection, reading each field of the object's own
 * class that carries NameAnnotation and keying it by the annotation's name.
 */
object JsonSerializer {
    fun serialize(u: JsonConvertible): JsonObject {
        val helper = SingletonHolder.sharedHelper
        // Empty, so every annotated field is included.
        val ignoreFields = Collections.emptyList<String>()
        // Annotated fields are collected in name order.
        val map = TreeMap<String, Any?>(Comparator<String> { first, second -> first.compareTo(second) })
        // declaredFields covers only the class itself, so fields inherited from a superclass are
        // not serialized; fields without the annotation are skipped.
        u::class.java.declaredFields.forEach { field ->
            val annotation = field.getAnnotation(NameAnnotation::class.java)
            if (annotation != null) {
                val name = annotation.name
                if (!ignoreFields.contains(name)) {
                    // Needed because the annotated fields are mostly private.
                    field.isAccessible = true
                    map[name] = field.get(u)
                }
            }
        }
        return helper.toJsonObject2(map)
    }
}
