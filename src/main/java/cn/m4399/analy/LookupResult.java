/*
 * Pairs a matched AB value with the variant it came from; the variant's group id is recorded when
 * the value is delivered.
 */
package cn.m4399.analy;

/**
 * AB值：读取结果数据
 * 获取的配置
 */
public final class LookupResult {
    public final Object value;
    public final VariantItem meta;

    public LookupResult(Object value, VariantItem meta) {
        this.value = value;
        this.meta = meta;
    }
}
