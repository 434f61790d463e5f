package cn.m4399.analy;

/**
 * Callback that receives a Result object.
 */
public interface ResultCallback {
    void onResult(Result result);
}
