package cn.m4399.analy;

/**
 * Callback that receives a result of type T.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
