package cn.m4399.analy

/**
 * Keeps the path string exactly as given, without parsing it.
 */
internal class FieldPath(
    val fieldPath: String,
)
