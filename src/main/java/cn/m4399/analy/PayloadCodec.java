/*
 * Turns a string into a transport form: gzip of its UTF-8 bytes, optional AES encryption with a
 * fresh IV, then Base64; any failure yields an empty string.
 */
package cn.m4399.analy;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class PayloadCodec {
    public static String encodeCompressed(final String original, boolean encryptIt) {
        String encoded = "";
        try {
            byte[] compressed = null;
            if (original != null && original.length() != 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gos = null;
                try {
                    gos = new GZIPOutputStream(bos);
                    gos.write(original.getBytes("UTF-8"));
                } catch (Exception e) {
                    Logger.logThrowable(e);
                } finally {
                    IoUtils.closeQuietly(gos);
                }
                compressed = bos.toByteArray();
            }

            // ISO-8859-1 maps each byte to one char and back unchanged; null or empty input leaves
            // compressed null, so this throws and the result is empty.
            String text = new String(compressed, "ISO-8859-1");
            // Encryption for payload.
            byte[] payload;
            if (encryptIt) {
                byte[] plainTxt = text.getBytes("ISO-8859-1");
                // The key bytes must be 16, 24 or 32 long for AES, otherwise init throws and the
                // empty string is returned.
                byte[] secret = AnalyticsGlobals.aesKey.getBytes();
                SecretKeySpec session = new SecretKeySpec(secret, "AES");
                Cipher aes = Cipher.getInstance("AES/CFB/NoPadding");
                aes.init(Cipher.ENCRYPT_MODE, session);
                byte[] iv = aes.getIV();
                byte[] ctxByte = aes.doFinal(plainTxt);

                // IV first, then the cipher text
                payload = new byte[16 + ctxByte.length];
                // The cipher picked its own random IV at init; CFB without padding keeps the
                // length, so 100 compressed bytes give a 116-byte payload.
                System.arraycopy(iv, 0, payload, 0, 16);
                System.arraycopy(ctxByte, 0, payload, 16, ctxByte.length);
            } else {
                payload = text.getBytes("ISO-8859-1");
            }
            // Base64
            encoded = Base64.encodeToString(payload, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return encoded;
    }
}
