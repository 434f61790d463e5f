package cn.m4399.gamebox.support;

public class Reflect {

    /** A new instance through the no-arg constructor, or null when there is none. */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            AlLog.e("Failed to create %s: %s", clazz, e);
            return null;
        }
    }
}
