package cn.m4399.analy;

/**
 * Throws a {@link ClassCastException} for any non-null value.
 */
public abstract class NullCheck {

    public static void requireNull(Object object) {
        // Null passes. Any other value throws ClassCastException.
        if (object != null) {
            throw new ClassCastException();
        }
    }
}
