/*
 * Single-method callback interface that is handed an HttpResponse.
 */
package cn.m4399.analy;

public interface ResponseCallback {
    void onResponse(HttpResponse resp);
}
