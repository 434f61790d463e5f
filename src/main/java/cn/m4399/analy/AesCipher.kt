/*
 * Converts strings to Base64 AES/CFB ciphertext and back, with KEY_SECONDARY as the key and
 * KEY_PRIMARY as the IV. Because the key and IV are fixed, equal input gives equal output, so
 * KeyValueStore can match rows by their encrypted key.
 */
package cn.m4399.analy

import android.util.Base64
import cn.m4399.analy.Constants.KEY_PRIMARY
import cn.m4399.analy.Constants.KEY_SECONDARY
import cn.m4399.analy.Constants.UTF8_CHARSET as CHARSET
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Tool of AES cypher, CFB+NoPadding.
 */
object AesCipher {

    fun encrypt(content: String): String {
        val cipher: Cipher = Cipher.getInstance("AES/CFB/NoPadding")
        var aesKey = SecretKeySpec(KEY_SECONDARY, "AES")
        val iv = IvParameterSpec(KEY_PRIMARY)
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, iv)
        val encrypted = cipher.doFinal(content.toByteArray(CHARSET))
        // CFB keeps the length, so 5 input bytes give 5 output bytes, encoded as 7 characters with
        // no trailing '=' and no line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_PADDING or Base64.NO_WRAP)
    }

    fun decrypt(encrypted: String): String {
        val cipher = Cipher.getInstance("AES/CFB/NoPadding")
        var aesKey = SecretKeySpec(KEY_SECONDARY, "AES")
        val iv = IvParameterSpec(KEY_PRIMARY)
        cipher.init(Cipher.DECRYPT_MODE, aesKey, iv)
        return String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_PADDING or Base64.NO_WRAP)), CHARSET)
    }
}
