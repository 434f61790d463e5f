package cn.m4399.analy.spi;

/**
 * Outcome of an asynchronous load: a result, or a code and a message.
 */
public interface IAsyncCallback {
    void onSuccess(Object result);

    void onFailure(int code, String message);
}
