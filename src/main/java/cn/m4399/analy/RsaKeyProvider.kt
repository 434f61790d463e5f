package cn.m4399.analy

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * The collector's RSA public key, which encrypts each session's AES key. The first commit holds no
 * key material: this is the public half of the loopback stand-in collector's pair
 * (stubs/java/cn/m4399/analy/stub/CollectorStandIn.java).
 */
object RsaKeyProvider {
    private const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArOsjj4gzbBamdXeNdOK0hwnOJ+KRCxV04m0ia91i05mtvtq5uwhQ1R7J3zH8RkcCs7V102nzQaGM+l8w70djPxOZh5EnqHjAj6a4rB0OEwtIWp6Fzzw8wd0j9g5Q0bgnvhiW6Z9DR+jOFjb0wUxh/XHt+Gqltpl9P+RWJOIhhneVhq6Gh25Frj5N1uUndOS/CYuu0JQm1zU3j+kxJ2YLKp6+DBI5qClU1JtpitBB2yClnzrw0Zd7eMZzNbDRpTUetiS3XGJnbjeRCv9hv+xjGSkJxLcOHhE0yqTknRVR89u3Ax/QrEe+gbWwLy/LpJqCSkAYTrUdTfqNafSciJaIHQIDAQAB"

    fun publicKey(): PublicKey = KeyFactory.getInstance("RSA")
        .generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)))
}
