package timber.log

/**
 * The app's debug log over Timber. The tag is a string or the object that logs, whose class name
 * is then used.
 */
object MyLog {

    private fun tag(tag: Any): String = tag as? String ?: tag.javaClass.simpleName.ifEmpty { tag.javaClass.name }

    @JvmStatic
    fun v(tag: Any, msg: String) = Timber.tag(tag(tag)).v(msg)

    @JvmStatic
    fun d(tag: Any, msg: String) = Timber.tag(tag(tag)).d(msg)

    @JvmStatic
    fun d(tag: Any, msg: () -> String) {
        if (Timber.treeCount() > 0) d(tag, msg())
    }

    @JvmStatic
    fun e(tag: Any, msg: String) = Timber.tag(tag(tag)).e(msg)
}
