package hotfix

/**
 * Runs a block up to `times` times, until a run completes without throwing. The block gets the
 * number of the try, from 1; each failure is logged under the owner's class and the given name.
 */
object RetryUtil {

    /** Returns the first result, or null when every try threw. */
    fun <T> retryWhenName(owner: Any, name: String, times: Int, block: (Int) -> T): T? {
        for (i in 1..times) {
            try {
                return block(i)
            } catch (e: Exception) {
                Logger.warn(owner.javaClass.simpleName, "$name fail, times $i", e)
            }
        }
        return null
    }

    /** Throws the last failure when every try threw. */
    fun retry(owner: Any, name: String, times: Int, block: (Int) -> Unit) {
        var last: Exception? = null
        for (i in 1..times) {
            try {
                return block(i)
            } catch (e: Exception) {
                Logger.warn(owner.javaClass.simpleName, "$name fail, times $i", e)
                last = e
            }
        }
        throw last ?: IllegalArgumentException("$name: times is $times")
    }
}
