/*
 * Loads the native library "NativeHelper" once when the class is initialized and declares the JNI
 * entry points it provides for patch files, hashing, encryption and encoding. The few Java methods
 * wrap native calls. getFileMd5(File) screens the file before passing on its absolute path. The
 * String forms of httpEncrypt and httpDecrypt convert to and from bytes with the platform default
 * charset and map a null native result to an empty string.
 */
package com.framework.jni;

import android.util.Log;

import java.io.File;

public class NativeHelper {
    static {
        try {
            // A load failure is only printed, so the class still initializes and any later call to
            // a native method throws UnsatisfiedLinkError.
            System.loadLibrary("NativeHelper");
            Log.d("SampleSDK", "=============================");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void printApplyPatchLog(int level, String msg) {
    }

    public static native int applyPatch(String origFileName, String newFileName, String patchFileName);

    public static native int makePatch(String origFileName, String newFileName, String patchFileName);

    public static native void uninstall(String path, int version, String url, boolean enable);

    public static native int delayRestartProcess(String packageName, String activity, long delay);

    public static native boolean extractSubdir(String zipFilePath, String internalDir, String destPath);

    public final static native String getMd5(String str);

    public final static native String getFileMd5(String filePath);

    public final static native byte[] aesEncrypt(byte[] data, String key, String iv);

    public final static native byte[] aesDecrypt(byte[] data, String key, String iv);

    /**
     * @param in 要加密的原文
     * @return 加密后内容
     */
    public final static native String desCbcEncrypt(String in);

    /**
     * @param in 要解密的内容
     * @return 解密后内容
     */
    public final static native String desCbcDecrypt(String in);

    public static final native String tokenEncrypt(String in);

    public static final native String tokenDecrypt(String tag);

    public static final native String getDailySignApi(String in);

    public static final native String getGameBoxApi(String in);

    public static final native String getGiftApi(String in);

    public static final native String getServerApi(String in);

    public static final native String getHebiApi(String in);

    public static final native byte[] logEncode(byte[] in);

    public static final native byte[] logDecode(byte[] in);

    public static final native byte[] httpEncrypt(byte[] in, String key);

    public static final native byte[] httpDecrypt(byte[] in, String key);

    public static final native byte[] logEncodeStr(String in);

    public static final native String logDecodeStr(byte[] in);

    /**
     * 获取文件的md5，文件为空、不存在或不可读时返回空串
     */
    public static final String getFileMd5(final File file) {
        // Returns "" without calling the native method for a null, missing or unreadable file.
        if (file == null || !file.exists() || !file.canRead()) return "";
        return getFileMd5(file.getAbsolutePath());
    }

    public static final String httpEncrypt(String input, String key) {
        // input must be non-null; its bytes come from the platform default charset, and the result
        // bytes are decoded the same way.
        byte[] encodedData = httpEncrypt(input.getBytes(), key);
        if (encodedData == null) return "";
        return new String(encodedData);
    }

    public final static String httpDecrypt(String input, String key) {
        byte[] encodedData = httpDecrypt(input.getBytes(), key);
        if (encodedData == null) return "";
        return new String(encodedData);
    }

}
