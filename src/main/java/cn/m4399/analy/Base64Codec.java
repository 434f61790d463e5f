/*
 * Encodes bytes as Base64 without line breaks and turns any runtime failure from the encoder into
 * a checked IOException.
 */
package cn.m4399.analy;

import android.util.Base64;

import java.io.IOException;

/**
 * 编码base64的工具类
 * 如果转换时出错, 则抛出IOException
 */
public abstract class Base64Codec {

    public static String encodeBase64(byte[] data) throws IOException {
        try {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

}
