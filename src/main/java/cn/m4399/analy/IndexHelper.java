package cn.m4399.analy;

/**
 * Decrements a size or count; a value of zero fails with a {@link NullPointerException}.
 */
public abstract class IndexHelper {

    /**
     * For example, decrement(3) returns 2. Negative input is not checked, so decrement(-1) returns
     * -2.
     */
    public static int decrement(int size) {
        if (size == 0) {
            throw null;
        }
        return --size;
    }
}
