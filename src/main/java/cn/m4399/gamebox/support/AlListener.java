/*
 * Callback that receives one AlResult when an operation finishes.
 */
package cn.m4399.gamebox.support;

public interface AlListener<T> {

    void onFinished(AlResult<T> result);
}
