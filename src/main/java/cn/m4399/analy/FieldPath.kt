/*
 * Holds a single field path string, with no other behaviour.
 */
package cn.m4399.analy

class FieldPath(
    val fieldPath: String,
)
