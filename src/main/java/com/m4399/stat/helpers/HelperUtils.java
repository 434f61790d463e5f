package com.m4399.stat.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

public class HelperUtils {

    /** Lower-case hex MD5 of the UTF-8 bytes; "" for null. */
    public static String getMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            MLog.e(e);
            return "";
        }
    }

    public static String getMD5ToHexString(String str) {
        return getMD5(str);
    }

    /**
     * Id of an error: the MD5 of its content less the first skipLines lines (the title line that
     * carries the message), so that one fault gives one id whatever its message. Content with no
     * more lines than that is hashed whole.
     */
    public static String getErrorId(String content, int skipLines) {
        String[] lines = content.split("\n", skipLines + 1);
        return getMD5(lines.length > skipLines ? lines[skipLines] : content);
    }

    /** The first line of the content. */
    public static String getErrorTitle(String content) {
        int end = content.indexOf('\n');
        return (end < 0 ? content : content.substring(0, end)).trim();
    }

    public static byte[] readGZIPInputStream(InputStream in) throws IOException {
        return readInputStream(new GZIPInputStream(in));
    }

    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                MLog.e(e);
            }
        }
    }
}
