/*
 * Computes MD5 digests as lower-case hex, either of a file's contents streamed through a
 * DigestInputStream or of a string's UTF-8 bytes. It can also compare a file's digest with an
 * expected value. equalMd5 calls md5(File), which passes its MessageDigest to digest2Hex. Failures
 * are printed and reported as null, not thrown.
 */
package cn.m4399.gamebox.support.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utils for signature, etc.
 */
public class Sign {
    /**
     * The comparison is case-sensitive and md5 gives lower case, so an upper-case expected value
     * never matches; a null md5 result never equals a non-null expected value.
     */
    public static boolean equalMd5(String file, String expectedMD5) {
        File toCheck = new File(file);
        if (!toCheck.exists()) {
            return false;
        }
        String md5 = md5(toCheck);
        return expectedMD5.equals(md5);
    }

    /**
     * Creates the MD5 code of the file, or null if it can't be read
     */
    public static String md5(File file) {
        // A null, missing or unreadable file returns null before any digest is made.
        if (file == null || !file.exists() || !file.canRead()) {
            return null;
        }

        // A directory skips this block and reaches the final return null.
        if (file.exists() && file.isFile()) {
            MessageDigest digest = null;
            DigestInputStream digestInputStream = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                digestInputStream = new DigestInputStream(new FileInputStream(file), digest);
                byte[] buffer = new byte[16384];
                // Each read feeds the chunk into the digest, so the loop body stays empty; it
                // reads 16 KB at a time until the end of the stream.
                while ((digestInputStream.read(buffer)) != -1) {
                    // Waiting to finish reading.
                }
            } catch (NoSuchAlgorithmException e) {
                // digest is still null here because getInstance failed, so digest2Hex returns
                // null.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Dropping the digest throws away a partial hash, so a read error gives null and
                // not the MD5 of part of the file.
                digest = null;
            } catch (Exception e) {
                e.printStackTrace();
                digest = null;
            } finally {
                if (digestInputStream != null) {
                    try {
                        digestInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return digest2Hex(digest);
        }
        return null;
    }

    public static String md5(String text) {
        // Null or empty text returns null, not the MD5 of empty input.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(text.getBytes(Charset.forName("UTF-8")));
            byte[] buf = instance.digest();
            StringBuilder md5 = new StringBuilder();
            for (byte aBuf : buf) {
                int a = (int) aBuf;
                // Adding 256 maps a signed byte to 0-255, e.g. -1 becomes 255, giving "ff"; values
                // under 16 get a leading zero, so the 16 bytes always give 32 characters.
                if (a < 0) {
                    a = a + 256;
                }
                if (a < 16) {
                    md5.append("0");
                }
                md5.append(Integer.toHexString(a));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * convert digest to MD5 code str
     */
    private static String digest2Hex(MessageDigest digest) {
        if (digest == null) {
            return null;
        }
        // digest() finishes the hash and resets the MessageDigest, so it is read only once.
        byte[] md5Byte = digest.digest();
        StringBuilder strBuilder = new StringBuilder();
        for (byte aMd5Byte : md5Byte) {
            int decimal = aMd5Byte & 0xff;
            if (Integer.toHexString(decimal).length() == 1) {
                strBuilder.append("0");
                strBuilder.append(Integer.toHexString(decimal));
            } else {
                strBuilder.append(Integer.toHexString(decimal));
            }
        }
        return strBuilder.toString();
    }
}
