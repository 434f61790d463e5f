/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding under a fixed key and IV, and returns
 * the cipher bytes as an upper-case hex string. Decryption runs the same path in reverse: hex to
 * bytes, DES decrypt, then a String. Both public methods go through desCrypt, which builds a new
 * key and cipher on every call, so no state is kept between calls.
 */
package cn.m4399.gamebox.support.security;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Security util of DES encrypt and decrypt on {@link String}.
 */
public class Crypt {
    /**
     * DESKeySpec uses the first 8 bytes of this string's bytes as the key, so the string must
     * yield at least 8 bytes.
     */
    private static final String DES_KEY_SPEC = "DES_KEY_PLACEHOLDER";
    /**
     * DES in CBC mode needs an 8-byte IV, and this string gives exactly 8 bytes.
     */
    private static final String DES_IV_SPEC = "12345678";

    /**
     * DES encrypt.
     *
     * @param src The source data.
     * @return Encrypted data as upper-case hex string.
     */
    public static String desEncrypt(String src) {
        // getBytes here and new String in desDecrypt both use the platform default charset, so a
        // round trip depends on both ends sharing it.
        return Crypt.byte2hex(Crypt.desCrypt(Cipher.ENCRYPT_MODE, src.getBytes()));
    }

    /**
     * DES decrypt.
     *
     * @param ecd The encrypted data as hex string.
     * @return Source data of string.
     */
    public static String desDecrypt(String ecd) {
        byte[] result = desCrypt(Cipher.DECRYPT_MODE, Crypt.hex2byte(ecd.getBytes()));
        return new String(result);
    }

    private static byte[] desCrypt(int method, byte[] src) {
        try {
            byte[] keySpec = DES_KEY_SPEC.getBytes();
            DESKeySpec desKeySpec = new DESKeySpec(keySpec);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(method, key, new IvParameterSpec(DES_IV_SPEC.getBytes()));

            return cipher.doFinal(src);
        } catch (Exception e) {
            // Any failure, such as a padding error on bad ciphertext or a missing algorithm, is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            // Masking with 0xFF turns a byte of -1 into 255, so toHexString gives "ff" and not
            // "ffffffff"; a value like 0x0A gives "a" and gets a leading zero.
            String s = Integer.toHexString(b[i] & 0XFF);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    private static byte[] hex2byte(byte[] bytes) {
        if ((bytes.length % 2) != 0) {
            throw new IllegalArgumentException();
        }
        byte[] bcd = new byte[bytes.length / 2];
        for (int i = 0; i < bytes.length; i = i + 2) {
            String item = new String(bytes, i, 2);
            // Each pair of hex characters becomes one byte, e.g. "0AFF" gives {0x0A, -1}; a
            // non-hex pair throws NumberFormatException.
            bcd[i / 2] = (byte) Integer.parseInt(item, 16);
        }
        return bcd;
    }
}
