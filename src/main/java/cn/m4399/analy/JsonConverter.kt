/*
 * Converts org.json JSONObject/JSONArray values, plain maps and lists into the SDK's JsonObject
 * and JsonArrayValue, widening Int to Long and Float to Double and turning null into
 * NullJsonAdapter. The from* methods first unwrap org.json containers into plain values and then
 * pass them to toJsonArray or toJsonObject2, so every path applies the same rules. fillFromJson
 * goes the other way: it uses reflection to copy json values into annotated fields of a
 * JsonConvertible.
 */
package cn.m4399.analy

import java.util.AbstractMap
import org.json.JSONArray
import org.json.JSONObject

class JsonConverter {

    /**
     * Nested lists recurse, and JsonConvertible elements go through toJsonObject. Elements of any
     * other unlisted type are skipped silently, so the result can be shorter than the input; for
     * example, [1, 2.5f, null, Any()] yields [1L, 2.5, NullJsonAdapter].
     */
    fun toJsonArray(list: List<*>): JsonArrayValue {
        val jArray = JsonArrayValue()
        for (element in list) {
            when (element) {
                is Boolean -> jArray.push(element)
                is Int -> jArray.push(element.toLong())
                is Long -> jArray.push(element)
                is Float -> jArray.push(element.toDouble())
                is Double -> jArray.push(element)
                is String -> jArray.push(element)
                is JsonObject -> jArray.push(element)
                is JsonArrayValue -> jArray.push(element)
                is NullJsonAdapter -> jArray.push(element)
                is List<*> -> jArray.push(toJsonArray(element))
                is JsonConvertible -> jArray.push(element.toJsonObject())
                is JSONObject -> jArray.push(fromJsonObject(element))
                is JSONArray -> jArray.push(fromJsonArray(element))
                null -> jArray.push(NullJsonAdapter)
                else -> {}
            }
        }
        return jArray
    }

    /**
     * First unwraps the array into plain Kotlin values, mapping JSONObject.NULL to null, then
     * hands the list to toJsonArray so the same widening and null handling apply.
     */
    fun fromJsonArray(ja: JSONArray): JsonArrayValue {
        val list = mutableListOf<Any?>()
        for (i in 0 until ja.length()) {
            val value = ja[i]
            val anyValue = when (value) {
                is JSONObject -> {
                    fromJsonObject(value)
                }
                // JSONObject.NULL is a sentinel object, so it is matched by equality rather than
                // by type.
                JSONObject.NULL -> {
                    null
                }
                is JSONArray -> {
                    fromJsonArray(value)
                }
                else -> {
                    value
                }
            }
            list.add(anyValue)
        }

        return toJsonArray(list)
    }

    /**
     * Nested containers are converted first, and toJsonObject2 then applies the widening. Key
     * order follows the temporary HashMap, not the source object.
     */
    fun fromJsonObject(jo: JSONObject): JsonObject {
        val tempMap = HashMap<String, Any?>()
        for (key in jo.keys()) {
            tempMap[key] = when (val element = jo[key]) {
                is JSONObject -> {
                    fromJsonObject(element)
                }
                is JSONArray -> {
                    fromJsonArray(element)
                }
                JSONObject.NULL -> {
                    null
                }
                else -> {
                    element
                }
            }
        }

        return toJsonObject2(tempMap)
    }

    /**
     * Unlike toJsonArray, a value of an unsupported type makes the loop skip its key entirely, so
     * nothing is stored for it.
     */
    fun toJsonObject2(map: Map<String, Any?>): JsonObject {
        val jObj = JsonObject()
        for (entry in map) {
            val key = entry.key
            when (val value = entry.value) {
                is Boolean -> jObj[key] = value
                is Int -> jObj[key] = value.toLong()
                is Long -> jObj[key] = value
                is Float -> jObj[key] = value.toDouble()
                is Double -> jObj[key] = value
                is String -> jObj[key] = value
                is JsonObject -> jObj[key] = value
                is JsonArrayValue -> jObj[key] = value
                is NullJsonAdapter -> jObj[key] = value
                is List<*> -> jObj[key] = toJsonArray(value)
                is JsonConvertible -> jObj[key] = value.toJsonObject()
                is JSONObject -> jObj[key] = fromJsonObject(value)
                is JSONArray -> jObj[key] = fromJsonArray(value)
                null -> jObj[key] = NullJsonAdapter
                else -> continue
            }
        }

        return jObj
    }

    companion object {

        /**
         * Find named fields and fill the json data.
         *
         * @param obj The object parsed from json.
         * @param jsonObject The json data.
         */
        @JvmStatic
        fun fillFromJson(obj: JsonConvertible, jsonObject: JsonObject) {
            // Only fields declared on the runtime class itself are examined, because
            // declaredFields excludes superclass fields.
            val fields = obj::class.java.declaredFields
            for (field in fields) {
                val ann = field.getAnnotation(NameAnnotation::class.java)
                if (ann != null) {
                    val key = ann.name
                    // Keys missing from the json leave the matching field at its current value.
                    if (jsonObject.containsKey(key)) {
                        val rawValue = jsonObject[key]!!
                        var jsonValue: Any? = rawValue

                        // Boxed values are matched against primitive field types.
                        val valueType: Class<*> = when (rawValue) {
                            is Boolean -> Boolean::class.javaPrimitiveType ?: Boolean::class.java
                            is Int -> Int::class.javaPrimitiveType ?: Int::class.java
                            is Long -> Long::class.javaPrimitiveType ?: Long::class.java
                            is Float -> Float::class.javaPrimitiveType ?: Float::class.java
                            is Double -> Double::class.javaPrimitiveType ?: Double::class.java
                            else -> rawValue.javaClass
                        }
                        // For a boxed Long, valueType is the primitive long. A long field
                        // therefore matches directly, while an int field falls through to the
                        // conversion below.
                        val fieldType = field.type

                        // Convert ambiguous type
                        if (!fieldType.isAssignableFrom(valueType)) {
                            // A Long going into an Int field is truncated by toInt (4294967297L
                            // becomes 1), and a Double going into a Float field is rounded to
                            // float precision. A nested JsonObject is parsed into a new instance
                            // of the field type, which needs a public no-argument constructor.
                            when {
                                (fieldType == Int::class.javaPrimitiveType ||
                                        fieldType == Int::class.javaObjectType) &&
                                        jsonValue is Long -> {
                                    jsonValue = jsonValue.toInt()
                                }
                                (fieldType == Float::class.javaPrimitiveType ||
                                        fieldType == Float::class.javaObjectType) &&
                                        jsonValue is Double -> {
                                    jsonValue = jsonValue.toFloat()
                                }
                                JsonConvertible::class.java.isAssignableFrom(fieldType) &&
                                        jsonValue is JsonObject -> {
                                    val inner = fieldType.getConstructor().newInstance() as JsonConvertible
                                    inner.parseFrom(jsonValue)
                                    jsonValue = inner
                                }
                                List::class.java.isAssignableFrom(fieldType) &&
                                        jsonValue is JsonArrayValue -> {
                                    // A List field aborts the whole fill with SdkException, and
                                    // any fields already assigned keep their new values.
                                    throw SdkException("not supported List")
                                }
                                // A json null becomes null here, and the null check below then
                                // skips the assignment, so the field keeps its previous value.
                                jsonValue == NullJsonAdapter -> {
                                    jsonValue = null
                                }
                                else -> {
                                }
                            }
                        }

                        if (jsonValue != null) {
                            // Access is forced so that private fields can be written. A value that
                            // still does not match the field type makes field.set throw
                            // IllegalArgumentException.
                            field.isAccessible = true
                            field.set(obj, jsonValue)
                        }
                    }
                }
            }
        }
    }
}
