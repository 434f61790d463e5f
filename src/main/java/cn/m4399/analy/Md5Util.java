/*
 * Hex MD5 helpers: the String form encodes as UTF-8 and delegates to the byte form, and both
 * return an empty string for null or empty input.
 */
package cn.m4399.analy;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {

    /**
     * 获取字符串md5值.
     *
     * @param str 字符串
     * @return md5串.(出错返回空串)
     */
    public static String md5(String str) {
        if (StringUtils.isNullOrEmpty(str)) return "";
        try {
            return md5(str.getBytes("utf-8"));
        } catch (Exception ex) {
            return "";
        }
    }

    /// For processing binary

    /**
     * 获取字节数组md5值.
     */
    public static String md5(byte[] data) throws IOException {
        if (data == null || data.length == 0) return "";
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            byte[] registerBytes = bmd5.digest(data);

            StringBuilder md5Str = new StringBuilder(2 * registerBytes.length);
            for (int b : registerBytes) {
                // Bytes are signed, so masking maps -1 to 255 ("ff"); values under 0x10 get a
                // leading zero, so 10 becomes "0a" and each digest is 32 characters.
                b = b & 0xFF;
                if (b < 0x10) {
                    md5Str.append("0");
                }
                md5Str.append(Integer.toHexString(b));
            }
            return md5Str.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.logError((Object) e);
            throw new IOException("fail to md5 data");
        }
    }
}
