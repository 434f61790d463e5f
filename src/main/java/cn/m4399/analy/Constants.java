package cn.m4399.analy;

import java.nio.charset.Charset;

/**
 * Shared key material and charset.
 */
public abstract class Constants {

    // Placeholder key bytes; supply the real 16-byte keys.
    public static final byte[] KEY_PRIMARY = new byte[16];
    public static final byte[] KEY_SECONDARY = new byte[16];

    /**
     * Shared instance so callers do not look the charset up by name each time.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
}
