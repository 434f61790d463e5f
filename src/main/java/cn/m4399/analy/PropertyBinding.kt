/*
 * Links a named, possibly required property to its getter and a mutable value.
 */
package cn.m4399.analy

class PropertyBinding(
        val name: String,
        val required: Boolean,
        val getter: ValueGetter
) {

    var value: Any? = null
}
