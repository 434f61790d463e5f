/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a key and IV built
 * from fixed strings. Ciphertext travels as uppercase hex. encrypt writes two hex digits per
 * cipher byte and decrypt parses them back, so the two are inverses. On any exception both methods
 * log it and return the input unchanged; null input returns null.
 */
package cn.m4399.analy;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class DesCipher {
    public static String decrypt(String str) {
        if (str == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; the encrypt path uses mode 1, ENCRYPT_MODE.
            cipher.init(2, generateSecret, new IvParameterSpec("12345678".getBytes()));
            byte[] bytes = str.getBytes();
            // Hex input must have an even length. Odd input throws here, and the catch below then
            // returns the original string.
            if (bytes.length % 2 != 0) {
                throw new IllegalArgumentException();
            }
            byte[] encrypted = new byte[bytes.length / 2];
            for (int i = 0; i < bytes.length; i += 2) {
                // Each pair of characters is one byte: "FF" parses to 255, and the cast stores it
                // as byte -1.
                encrypted[i / 2] = (byte) Integer.parseInt(new String(bytes, i, 2), 16);
            }
            return new String(cipher.doFinal(encrypted));
        } catch (Exception e) {
            Logger.logThrowable(e);
            return str;
        }
    }

    public static String encrypt(String str) {
        if (str == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(1, generateSecret, new IvParameterSpec("12345678".getBytes()));
            // getBytes uses the platform default charset, and decrypt's new String uses the same
            // default.
            byte[] doFinal = cipher.doFinal(str.getBytes());
            StringBuilder sb = new StringBuilder();
            if (doFinal != null) {
                for (byte b : doFinal) {
                    // Masking with 255 maps negative bytes into 0–255, so -1 becomes "ff". A
                    // one-digit result such as "5" gets a leading zero, so every byte takes
                    // exactly two characters.
                    String hexString = Integer.toHexString(b & 255);
                    if (hexString.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(hexString);
                }
            }
            // Locale.US keeps the uppercasing independent of the device locale.
            return sb.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            Logger.logThrowable(e);
            return str;
        }
    }
}
