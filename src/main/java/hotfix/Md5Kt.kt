/*
 * Returns the MD5 digest of the string's UTF-8 bytes as 32 lowercase hex characters, two per byte.
 */
package hotfix

import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Throws(IOException::class, NoSuchAlgorithmException::class)
fun String.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    md.update(toByteArray())
    return md.digest().joinToString("") { "%02x".format(it) }
}
