/*
 * Holds either a parsed response payload or an error; each constructor sets one field and leaves
 * the other null.
 */
package cn.m4399.analy;

/**
 * 保存服务器返回数据或异常
 */
public final class ApiResult {
    public final AnalyticsException error;
    public final Object data;

    public ApiResult(AnalyticsException error) {
        this.error = error;
        this.data = null;
    }

    public ApiResult(Object data) {
        this.data = data;
        this.error = null;
    }
}
