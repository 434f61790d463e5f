package cn.m4399.analy

/**
 * Checks the name of a global property: it must not be empty.
 */
object NameChecker {
    fun isValid(name: String?): Boolean = !name.isNullOrEmpty()
}
